/*
 * Stand-in for the QQ SDK's Tencent entry point (com.tencent.tauth): the QQ SDK is not served and
 * needs the QQ client and Tencent's servers. login and shareToQQ answer the app's IUiListener as
 * QQ does for the account that the QQ app on this device holds (the device's account of type
 * com.tencent.mobileqq, whose name is its openid), later on the main looper as the real SDK would:
 * sign-in completes with a fresh access_token, its expires_in and the openid, and a share completes.
 * With no such account both answer onError. The token the app stores is kept so that
 * isSessionValid and getQQToken say what they hold.
 */
package com.tencent.tauth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {

    /** errorCode of every failed answer: no QQ account on this device */
    public static final int ERROR_UNAVAILABLE = -1;
    /** The account type under which the QQ app keeps its account on the device. */
    static final String QQ_PACKAGE = "com.tencent.mobileqq";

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
        String openId = deviceAccount(activity);
        if (openId == null) {
            reportUnavailable(listener, "QQ登录不可用");
            return;
        }
        try {
            answer(listener, new JSONObject().put("access_token", UUID.randomUUID().toString().replace("-", ""))
                    .put("expires_in", "7776000").put("openid", openId));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        if (deviceAccount(activity) == null) {
            reportUnavailable(listener, "QQ分享不可用");
        } else {
            answer(listener, new JSONObject());
        }
    }

    /** The openid of the QQ account the device holds, or null. */
    static String deviceAccount(Context context) {
        Account[] accounts = AccountManager.get(context.getApplicationContext()).getAccountsByType(QQ_PACKAGE);
        return accounts.length == 0 ? null : accounts[0].name;
    }

    /** Answers onComplete on the main looper, after the caller's own code has run. */
    static void answer(final IUiListener listener, final JSONObject response) {
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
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
