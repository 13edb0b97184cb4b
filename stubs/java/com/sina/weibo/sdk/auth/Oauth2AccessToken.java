/*
 * Stand-in for the Weibo SDK's Oauth2AccessToken (com.sina.weibo.sdk.auth): the served 11.x SDK
 * lacks the classes the code calls. A Weibo sign-in's token, which the stand-in SsoHandler makes
 * for the device's Weibo account.
 */
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {

    private final String uid;
    private final String token;
    private final long expiresTime;

    /** expiresTime: when the token lapses, in milliseconds since the epoch */
    public Oauth2AccessToken(String uid, String token, long expiresTime) {
        this.uid = uid;
        this.token = token;
        this.expiresTime = expiresTime;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public boolean isSessionValid() {
        return token != null && token.length() > 0 && System.currentTimeMillis() < expiresTime;
    }
}
