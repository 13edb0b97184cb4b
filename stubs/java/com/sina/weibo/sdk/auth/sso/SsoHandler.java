/*
 * Stand-in for the Weibo SDK's SsoHandler (com.sina.weibo.sdk.auth.sso): the served 11.x SDK lacks
 * the classes the code calls, and Weibo's client and servers cannot be reached here. authorize
 * answers the app's listener on the main looper, as the real SDK answers after its own screens, for
 * the account that Weibo on this device holds (the device's account of type com.sina.weibo, whose
 * name is its uid): onSuccess with a fresh token for that uid, valid for 30 days; with no such
 * account, onFailure.
 */
package com.sina.weibo.sdk.auth.sso;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public class SsoHandler {

    /** The account type under which Weibo keeps its account on the device. */
    public static final String WEIBO_PACKAGE = "com.sina.weibo";

    private final Activity activity;

    public SsoHandler(Activity activity) {
        this.activity = activity;
    }

    public void authorize(final WbAuthListener listener) {
        final Account[] accounts = AccountManager.get(activity.getApplicationContext()).getAccountsByType(WEIBO_PACKAGE);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (accounts.length == 0) {
                    listener.onFailure(new WbConnectErrorMessage("此环境无法连接微博"));
                } else {
                    listener.onSuccess(new Oauth2AccessToken(accounts[0].name, UUID.randomUUID().toString().replace("-", ""),
                            System.currentTimeMillis() + 30L * 24 * 3600 * 1000));
                }
            }
        });
    }

    /** Hands a Weibo screen's result to the listener; no Weibo screen is ever opened here. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
