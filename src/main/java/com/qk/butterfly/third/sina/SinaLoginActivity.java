/*
 * Runs Weibo single sign-on as soon as the screen is created and turns the result into an app
 * login. With a valid token it calls LoginApi on a background task with login type 3. A result of
 * 1 opens MainActivity, 2 fetches the Weibo profile and opens RegisterInfoActivity prefilled with
 * it, and any other value simply closes the screen. Cancel, failure and an invalid token each show
 * a toast, record an analytics event and finish. onActivityResult must forward to the same
 * SsoHandler, or the authorize listener is never called.
 */
package com.qk.butterfly.third.sina;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qk.butterfly.MyApplication;
import com.qk.butterfly.main.MainActivity;
import com.qk.butterfly.module.login.RegisterInfoActivity;
import com.qk.butterfly.view.activity.MyActivity;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import unnamed.AppRouter;
import unnamed.EventTracker;
import unnamed.HttpUtil;
import unnamed.LoginApi;
import unnamed.TaskRunner;
import unnamed.ToastUtils2;
import unnamed.WeiboShareHelper;

public class SinaLoginActivity extends MyActivity {

    /**
     * Held as a field because onActivityResult needs the same instance that started authorize; it
     * is null until onCreate runs.
     */
    private SsoHandler ssoHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarDark(false);
        WeiboShareHelper.init(this);

        // SSO 授权
        ssoHandler = new SsoHandler(SinaLoginActivity.this);
        ssoHandler.authorize(new WbAuthListener() {
            @Override
            public void onSuccess(final Oauth2AccessToken token) {
                // A token counts only when it is present and still valid; otherwise the else
                // branch reports the failure and closes the screen.
                if (token != null && token.isSessionValid()) {
                    final String uid = token.getUid();
                    final String accessToken = token.getToken();
                    {
                        showProgressMessage("正在获取信息...");

                        EventTracker.trackEventWithPair("lp_login_return_get_microblog_authorizationget", "result", "获取成功");

                        // Login and the profile request are network calls, so they run on
                        // TaskRunner rather than the main thread; every outcome ends in finish().
                        TaskRunner.executeTimed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    int re = LoginApi.getInstance().loginByType(3, uid, accessToken, null);
                                    // Result 1 goes straight to the main screen and drops this
                                    // activity from MyApplication's list; 2 starts registration;
                                    // any other value just closes.
                                    if (re == 1) {
                                        finish();
                                        MyApplication.removeActivity(activity);
                                        AppRouter.openActivity(MainActivity.class, false, true);
                                    } else if (re == 2) {
                                        Map<String, String> paramsMap = new HashMap<>();
                                        // Reads the Weibo user profile with the same uid and
                                        // access token so registration can be prefilled.
                                        String json = HttpUtil.httpGet("https://api.weibo.com/2/users/show.json?access_token=" + accessToken + "&uid=" + uid, "", 0);
                                        JSONObject result = new JSONObject(json);
                                        String name = result.optString("screen_name");
                                        String imageUrl = result.optString("avatar_hd");
                                        // The avatar falls back from avatar_hd to avatar_large to
                                        // profile_image_url; optString yields an empty string for
                                        // a missing key, which TextUtils.isEmpty catches.
                                        if (TextUtils.isEmpty(imageUrl)) {
                                            imageUrl = result.optString("avatar_large");
                                        }
                                        if (TextUtils.isEmpty(imageUrl)) {
                                            imageUrl = result.optString("profile_image_url");
                                        }
                                        // Gender code: "m" becomes 1, "f" becomes 2, and anything
                                        // else, including a missing field, stays 0.
                                        int o = 0;
                                        String sex = result.optString("gender");
                                        if (sex.equals("m")) {
                                            o = 1;
                                        } else if (sex.equals("f")) {
                                            o = 2;
                                        }
                                        // RegisterInfoActivity receives type 1 with the Weibo uid
                                        // as account and the access token under pwd, plus the
                                        // name, avatar URL and gender code.
                                        Intent intent = new Intent(activity, RegisterInfoActivity.class);
                                        intent.putExtra("type", 1);
                                        intent.putExtra("account", uid);
                                        intent.putExtra("pwd", accessToken);
                                        intent.putExtra("name", name);
                                        intent.putExtra("head", imageUrl);
                                        intent.putExtra("sex", o);
                                        activity.startActivity(intent);
                                        finish();
                                    } else {
                                        finish();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ToastUtils2.show2("登陆失败 获取数据错误");
                                    finish();
                                }
                            }
                        });
                    }
                } else {
                    EventTracker.trackEventWithPair("lp_login_return_get_microblog_authorizationget", "result", "获取失败");
                    ToastUtils2.show2("授权失效，请重试");
                    finish();
                }
            }

            @Override
            public void cancel() {
                ToastUtils2.show2("取消授权");
                EventTracker.trackEventWithPair("lp_login_return_get_microblog_authorizationget", "result", "获取失败");
                finish();
            }

            @Override
            public void onFailure(WbConnectErrorMessage errorMessage) {
                ToastUtils2.show2("授权失败 " + errorMessage.getErrorMessage());
                EventTracker.trackEventWithPair("lp_login_return_get_microblog_authorizationget", "result", "获取失败");
                finish();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // SSO 授权回调
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        // Dismisses the progress message shown during login so it does not outlive the activity.
        dismissProgress();
        super.onDestroy();
    }
}
