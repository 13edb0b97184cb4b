/*
 * Stand-in for the Weibo SDK's AuthInfo (com.sina.weibo.sdk.auth): the served 11.x SDK lacks the
 * classes the code calls. The app key, redirect address and scope handed to WbSdk.install.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    public final String appKey;
    public final String redirectUrl;
    public final String scope;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
    }
}
