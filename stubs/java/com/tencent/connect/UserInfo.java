/*
 * Stand-in for the QQ SDK's UserInfo (com.tencent.connect): the QQ SDK is not served and the
 * profile lives on Tencent's servers. getUserInfo answers the app's listener with onError on the
 * main looper.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class UserInfo {

    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(final IUiListener listener) {
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new UiError(Tencent.ERROR_UNAVAILABLE, "QQ资料不可用", "此环境无法连接QQ"));
            }
        });
    }
}
