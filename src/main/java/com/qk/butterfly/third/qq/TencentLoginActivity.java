/*
 * Starts a Tencent SDK login in onCreate and handles every SDK outcome in one listener, which
 * onActivityResult also feeds for two request codes. A complete response must carry access_token,
 * expires_in and openid. These values are stored on the Tencent instance and then sent to
 * LoginApi.loginByType inside a TaskRunner task. Result 1 closes this screen and opens
 * MainActivity. Result 2 fetches the user's profile and opens RegisterInfoActivity with it. Any
 * other result, a cancel, an SDK error or a parsing failure closes the activity, with a toast
 * where one is shown.
 */
package com.qk.butterfly.third.qq;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.qk.butterfly.MyApplication;
import com.qk.butterfly.main.MainActivity;
import com.qk.butterfly.module.login.RegisterInfoActivity;
import com.qk.butterfly.view.activity.MyActivity;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import unnamed.AppRouter;
import unnamed.EventTracker;
import unnamed.LoginApi;
import unnamed.Logger;
import unnamed.QqShareHelper;
import unnamed.TaskRunner;
import unnamed.ToastUtils2;

/**
 * QQ登录回调
 */
public class TencentLoginActivity extends MyActivity {

    /**
     * This instance receives the token and openid after login, and it later supplies
     * isSessionValid and getQQToken for the profile request.
     */
    private Tencent tencent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarEnabled(false);
        //QQ授权登录
        tencent = QqShareHelper.getTencent(this);
        // loginListener is a field initializer, so it is already built when onCreate passes it
        // here.
        tencent.login(this, "all", loginListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log(pageName, "onActivityResult " + requestCode + " resultCode=" + resultCode);
        // Only these two request codes reach the SDK listener; every code is still passed on to
        // super.
        if (requestCode == 11101 || requestCode == 10102) {
            //qq
            Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    IUiListener loginListener = new IUiListener() {
        @Override
        public void onCancel() {
            EventTracker.trackEventWithPair("lp_login_return_get_qq_authorization",
                    "result", "获取失败");
            ToastUtils2.show2("取消授权");
            finish();
        }

        @Override
        public void onComplete(Object response) {
            // A null or empty response counts as a failed login, and the screen closes.
            if (null == response) {
                ToastUtils2.show2("登陆失败 null");
                finish();
                return;
            }
            final JSONObject jsonResponse = (JSONObject) response;
            if (jsonResponse != null && jsonResponse.length() == 0) {
                ToastUtils2.show2("登陆失败 null");
                finish();
                return;
            }


            // getString throws JSONException when a key is missing, which the outer catch turns
            // into an error toast and finish.
            try {
                //注意，是openId还是openid
                final String accessToken = jsonResponse.getString("access_token");
                String expiresIn = jsonResponse.getString("expires_in");
                final String openId = jsonResponse.getString("openid");
                // All three values must be non-empty; otherwise the login stops with a failure
                // toast.
                if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(expiresIn)
                        && !TextUtils.isEmpty(openId)) {
                    // Storing the token and openid first is what lets isSessionValid and
                    // getQQToken work in the result 2 branch.
                    tencent.setAccessToken(accessToken, expiresIn);
                    tencent.setOpenId(openId);
                    // This progress message is dismissed in onDestroy.
                    showProgressMessage("正在获取信息...");
                    TaskRunner.executeTimed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                int result = LoginApi.getInstance().loginByType(2, openId, accessToken, "YOUR_QQ_APP_ID");
                                Log.e("QQLogin","result"+result);
                                // The success event is tracked as soon as loginByType returns,
                                // whatever result it gives.
                                EventTracker.trackEventWithPair("lp_login_return_get_qq_authorization",
                                        "result", "获取成功");
                                if (result == 1) {
                                    //登录成功
                                    finish();
                                    // The activity is also removed from MyApplication's list
                                    // before MainActivity opens.
                                    MyApplication.removeActivity(activity);
                                    AppRouter.openActivity(MainActivity.class, false, true);
                                } else if (result == 2) {
                                    //新uid，需要去填写用户信息
                                    if (tencent.isSessionValid()) {
                                        //获取用户信息后返回
                                        UserInfo userInfo = new UserInfo(activity, tencent.getQQToken());
                                        // A second SDK callback loads the profile; its onComplete
                                        // starts another TaskRunner task to build the registration
                                        // intent.
                                        userInfo.getUserInfo(new IUiListener() {
                                            @Override
                                            public void onComplete(final Object userResponse) {
                                                TaskRunner.executeTimed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            JSONObject userObj = (JSONObject) userResponse;
                                                            // optString returns an empty string for a missing
                                                            // key, so a missing gender leaves sex at 0.
                                                            final String nickname = userObj.optString("nickname");
                                                            final String figureurl = userObj.optString("figureurl_qq_2");
                                                            final String gender = userObj.optString("gender");
                                                            // Gender mapping: "男" gives 1, "女" gives 2, and any
                                                            // other value keeps 0.
                                                            int sex = 0;
                                                            //判断性别
                                                            if (gender.equals("男")) {
                                                                sex = 1;
                                                            } else if (gender.equals("女")) {
                                                                sex = 2;
                                                            }
                                                            //打开去填写信息的页面
                                                            Intent intent = new Intent(activity, RegisterInfoActivity.class);
                                                            // The type extra is 2, the same type given to
                                                            // loginByType; openId and accessToken travel along
                                                            // for the registration step.
                                                            intent.putExtra("type", 2);
                                                            intent.putExtra("name", nickname);//昵称
                                                            intent.putExtra("head", figureurl);//头像
                                                            intent.putExtra("sex", sex);//性别
                                                            intent.putExtra("account", openId);//第三方账号
                                                            intent.putExtra("accessToken", accessToken);//第三方accessToken
                                                            startActivity(intent);
                                                            finish();
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                            finish();
                                                        }
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onError(UiError e) {
                                                EventTracker.trackEventWithPair("lp_login_return_get_qq_authorization",
                                                        "result", "获取失败");
                                                ToastUtils2.show2("授权失败 " + e.errorMessage);
                                                finish();
                                            }

                                            @Override
                                            public void onCancel() {
                                                EventTracker.trackEventWithPair("lp_login_return_get_qq_authorization",
                                                        "result", "获取失败");
                                                ToastUtils2.show2("取消授权");
                                                finish();
                                            }
                                        });
                                    }
                                } else {
                                    // Any result other than 1 or 2 closes the screen without a
                                    // toast.
                                    finish();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtils2.show2("登陆失败 获取数据错误");
                                finish();
                            }
                        }
                    });

                } else {
                    ToastUtils2.show2("登陆失败 获取数据失败");
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils2.show2("登陆失败 获取数据错误");
                finish();
            }
        }

        @Override
        public void onError(UiError e) {
            EventTracker.trackEventWithPair("lp_login_return_get_qq_authorization",
                    "result", "获取失败");
            ToastUtils2.show2("授权失败 " + e.errorDetail);
            finish();
        }
    };

    @Override
    public void onDestroy() {
        // Dismisses the dialog shown while loginByType runs, so it does not outlive the activity.
        dismissProgress();

        super.onDestroy();
    }
}
