/*
 * Stand-in for the QQ SDK's QQToken (com.tencent.connect.auth): the QQ SDK is not served. Holds
 * the app id, token and openid that Tencent.getQQToken hands to UserInfo.
 */
package com.tencent.connect.auth;

public class QQToken {

    public final String appId;
    public final String accessToken;
    public final String openId;

    public QQToken(String appId, String accessToken, String openId) {
        this.appId = appId;
        this.accessToken = accessToken;
        this.openId = openId;
    }
}
