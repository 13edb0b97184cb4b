/*
 * Stand-in for the Weibo SDK's SsoHandler (com.sina.weibo.sdk.auth.sso): the served 11.x SDK lacks
 * the classes the code calls, and Weibo's client and servers cannot be reached here, so no Weibo
 * sign-in happens. authorize answers the app's listener with onFailure on the main looper, as the
 * real SDK answers after its own screens.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public class SsoHandler {

    public SsoHandler(Activity activity) {
    }

    public void authorize(final WbAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(new WbConnectErrorMessage("此环境无法连接微博"));
            }
        });
    }

    /** Hands a Weibo screen's result to the listener; no Weibo screen is ever opened here. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
