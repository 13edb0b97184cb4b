/*
 * Stand-in for the QQ SDK's UserInfo (com.tencent.connect): the QQ SDK is not served. As the SDK
 * does, getUserInfo asks QQ's open API (graph.qq.com/user/get_user_info) for the profile of the
 * token's openid, off the main thread, and answers the app's listener on the main looper: onComplete
 * with the profile (nickname, figureurl_qq_2, gender) when the API answers ret 0, onError else.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        if (listener == null) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject profile = null;
                try (InputStream in = new URL("https://graph.qq.com/user/get_user_info?access_token=" + token.accessToken
                        + "&oauth_consumer_key=" + token.appId + "&openid=" + token.openId).openStream()) {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        body.write(buffer, 0, n);
                    }
                    profile = new JSONObject(body.toString("UTF-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final JSONObject answer = profile != null && profile.optInt("ret", -1) == 0 ? profile : null;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (answer != null) {
                            listener.onComplete(answer);
                        } else {
                            listener.onError(new UiError(Tencent.ERROR_UNAVAILABLE, "QQ资料不可用", "QQ的开放接口没有应答"));
                        }
                    }
                });
            }
        }).start();
    }
}
