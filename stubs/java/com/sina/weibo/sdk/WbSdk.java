/*
 * Stand-in for the Weibo SDK's WbSdk (com.sina.weibo.sdk): the served 11.x SDK lacks the classes
 * the code calls, and Weibo's client and servers cannot be reached here, so there is nothing to
 * set up: install takes the app's key settings and starts nothing.
 */
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public final class WbSdk {

    private WbSdk() {
    }

    public static void install(Context context, AuthInfo info) {
    }
}
