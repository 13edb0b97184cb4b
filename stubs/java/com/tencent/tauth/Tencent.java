/*
 * Stand-in for the QQ SDK's Tencent entry point (com.tencent.tauth): the QQ SDK is not served and
 * needs the QQ client and Tencent's servers, so QQ sign-in and share cannot happen here. login and
 * shareToQQ answer the app's IUiListener with onError, later on the main looper as the real SDK
 * would; the token the app stores is kept so that isSessionValid and getQQToken say what they hold.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

public class Tencent {

    /** errorCode of every answer: QQ cannot be reached from here */
    public static final int ERROR_UNAVAILABLE = -1;

    private final String appId;
    private String accessToken;
    private String openId;
    private long expiresAt;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        reportUnavailable(listener, "QQ登录不可用");
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        reportUnavailable(listener, "QQ分享不可用");
    }

    /**
     * Hands a QQ screen's result to the listener. No QQ screen is ever opened here, so there is
     * no result of QQ's to hand on.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    /** expiresIn: seconds from now, as text */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public boolean isSessionValid() {
        return accessToken != null && accessToken.length() > 0 && openId != null && openId.length() > 0
                && System.currentTimeMillis() < expiresAt;
    }

    public QQToken getQQToken() {
        return new QQToken(appId, accessToken, openId);
    }

    /** Answers onError on the main looper, after the caller's own code has run. */
    static void reportUnavailable(final IUiListener listener, final String message) {
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new UiError(ERROR_UNAVAILABLE, message, "此环境无法连接QQ"));
            }
        });
    }
}
