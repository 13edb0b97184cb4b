/*
 * Drives a login screen offering SMS-code login, password login and third-party sign-in buttons.
 * initData sets up internal-build test controls, then cleanupOnce binds the views, routes clicks
 * to onClick and attaches text watchers that enable or disable the buttons. The passwordMode flag,
 * set only by switchToPwdLogin, decides which input doLogin validates and which login type it
 * requests. Sending a code stores the send time in preferences, and onMessage re-posts itself each
 * second, deriving the remaining wait from that stored time rather than from a counter. doLogin
 * runs the login call through TaskRunner and branches on the returned state to open the main
 * screen, open registration or show a dialog.
 */
package com.qk.butterfly.module.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qk.butterfly.R;
import com.qk.butterfly.main.MainActivity;
import com.qk.butterfly.third.qq.TencentLoginActivity;
import com.qk.butterfly.third.sina.SinaLoginActivity;
import com.qk.butterfly.view.activity.MyActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppUpdater;
import unnamed.ApkDownloader;
import unnamed.AsyncLoadTask;
import unnamed.BaseResult;
import unnamed.AppRouter;
import unnamed.Constants;
import unnamed.DialogFactory;
import unnamed.EventTracker;
import unnamed.InputValidator;
import unnamed.LoginApi;
import unnamed.ChatActionCallback;
import unnamed.PreferenceHelper;
import unnamed.PromptDialog;
import unnamed.TaskRunner;
import unnamed.ToastUtils2;
import unnamed.UserViewUtils;
import unnamed.RemoteApi;
import unnamed.WebLauncher;
import unnamed.WechatLogin;
import unnamed.ApiClient;
import unnamed.ClipboardHelper;

public class LoginActivity extends MyActivity implements View.OnClickListener {
    /**
     * Message code for the once-per-second countdown refresh handled in onMessage.
     */
    private static final int FLAG_REFRESH_TIME = 1;
    /**
     * False means SMS-code login and true means password login; doLogin reads it both before and
     * inside the task it starts.
     */
    private boolean passwordMode;
    private String showPwdExtra = null;
    /**
     * Text from the "relogin" extra, shown once by onResume and then cleared.
     */
    private String reloginAccount;

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case FLAG_REFRESH_TIME: {
                // The countdown is recomputed from the stored send time on every tick instead of
                // being decremented, so a late message still shows the right value; 45 seconds
                // after sending it shows "15s".
                int remainTime = getCodeCountdown();
                if (remainTime > 0) {
                    getCodeButton.setText(remainTime + "s");
                    // Re-posting only while time remains ends the loop on its own, and the else
                    // branch then restores the label and re-enables the button.
                    handler.sendEmptyMessageDelayed(FLAG_REFRESH_TIME, 1000);
                } else {
                    getCodeButton.setText("获取验证码");
                    getCodeButton.setEnabled(true);
                }
            }
            break;
        }
    }

    @Override
    public boolean checkIntent(Intent intent) {
        // Any non-empty "showPwd" value makes cleanupOnce switch to password mode; reloginAccount
        // is consumed in onResume.
        reloginAccount = getIntent().getStringExtra("relogin");
        showPwdExtra = getIntent().getStringExtra("showPwd");
        // Always accepts the intent, even when neither extra is present.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarEnabled(false);
        initPage(R.layout.activity_login);
        UserViewUtils.setTransparentStatusBar(this);
    }

    @Override
    public void initData() {
        super.initData();
        // Starts every setup in code mode; cleanupOnce may then flip it through switchToPwdLogin.
        passwordMode = false;
        // The test panel and its handlers exist only on internal builds; otherwise the panel is
        // hidden and no handlers are attached.
        if (AppUpdater.isInternalBuild) {
            View v_test = findViewById(R.id.v_test);
            v_test.setVisibility(View.VISIBLE);
            View v_update_host = findViewById(R.id.v_update_host);
            v_update_host.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PromptDialog promptDialog = new PromptDialog(activity, true, "线下接口地址切换", "当前地址: " + ApiClient.getBaseUrl() + "\n是否切换接口地址？\nPS: 不切换Web地址和文件上传地址", "否", "是",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The list order matters because onSelect uses its param as an
                                    // index into this list to choose the new base URL.
                                    List<String> addressList = new ArrayList<>();
                                    addressList.add("https://dev-app.example:31001/");
                                    addressList.add("http://192.168.20.131/");
                                    addressList.add("http://192.168.20.132/");
                                    addressList.add("http://192.168.20.133/");
                                    addressList.add("http://192.168.20.134/");
                                    addressList.add("http://192.168.20.135/");
                                    addressList.add("http://192.168.20.136/");
                                    addressList.add("http://192.168.20.137/");
                                    DialogFactory.showListDialog(activity, true, 0, addressList,
                                            new ChatActionCallback() {
                                                @Override
                                                public void onSelect(int message, int param) {
                                                    // Only the API base URL changes; as the prompt text
                                                    // states, web and upload addresses are left as they
                                                    // are.
                                                    ApiClient.setBaseUrl(addressList.get(param));
                                                }
                                            }).show();
                                }
                            }, true);
                    promptDialog.show();
                }
            });


            // This button and the next differ only in the boolean passed to showVersionInfo.
            View v_udpate_test = findViewById(R.id.v_update_test);
            v_udpate_test.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUpdater.showVersionInfo(activity, true);
                }
            });
            View v_udpate_test_2 = findViewById(R.id.v_update_test_2);
            v_udpate_test_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUpdater.showVersionInfo(activity, false);
                }
            });
            View v_clean = findViewById(R.id.v_update_clean);
            v_clean.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the system settings page for the app's package.
                    ApkDownloader.openAppSettings(activity, "com.qk.butterfly");
                }
            });
        } else {
            findViewById(R.id.v_test).setVisibility(View.GONE);
        }
        // The views are bound only here, so onClick, the watchers and switchToPwdLogin all depend
        // on initData having run first.
        cleanupOnce();
    }

    private TextView loginButton;
    private View agreeView;
    private View wxLoginView;
    private View weiboLoginView;
    private View qqLoginView;
    private View pwdLoginView;

    private TextView getCodeButton;
    private View backView;
    private TextView forgetPwdText;
    private ImageView pwdModeIcon;

    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText pwdEdit;

    private ImageView cleanCodeIcon;
    private ImageView cleanPhoneIcon;
    private ImageView cleanPwdIcon;

    private View placeholderView;

    /**
     * Binds every view field, sends all clicks to onClick, adds the three text watchers and
     * finally applies password mode if requested.
     */
    private void cleanupOnce() {
        loginButton = findViewById(R.id.tv_to_login);

        agreeView = findViewById(R.id.v_agree);
        wxLoginView = findViewById(R.id.v_login_wx);
        weiboLoginView = findViewById(R.id.v_login_wb);
        qqLoginView = findViewById(R.id.v_login_qq);
        pwdLoginView = findViewById(R.id.v_login_pwd);

        getCodeButton = findViewById(R.id.tv_get_code);
        backView = findViewById(R.id.v_login_back);
        forgetPwdText = findViewById(R.id.tv_unknow_pwd);
        pwdModeIcon = findViewById(R.id.iv_code_pwd);

        phoneEdit = findViewById(R.id.et_login_phone);
        codeEdit = findViewById(R.id.et_login_code);
        pwdEdit = findViewById(R.id.et_login_pwd);

        cleanCodeIcon = findViewById(R.id.iv_clean_code);
        cleanPhoneIcon = findViewById(R.id.iv_clean_phone);
        cleanPwdIcon = findViewById(R.id.iv_clean_pwd);

        placeholderView = findViewById(R.id.v_lll);

        loginButton.setOnClickListener(this);
        agreeView.setOnClickListener(this);
        wxLoginView.setOnClickListener(this);
        weiboLoginView.setOnClickListener(this);
        qqLoginView.setOnClickListener(this);
        pwdLoginView.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);

        backView.setOnClickListener(this);
        forgetPwdText.setOnClickListener(this);

        cleanCodeIcon.setOnClickListener(this);
        cleanPhoneIcon.setOnClickListener(this);
        cleanPwdIcon.setOnClickListener(this);

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon appears whenever the phone field has any text.
                cleanPhoneIcon.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                // While a countdown runs, the handler loop owns the code button's enabled state;
                // otherwise the button is enabled only for exactly 11 characters.
                if (getCodeCountdown() == 0) {
                    getCodeButton.setEnabled(s.length() == 11);
                }
                // Login is enabled when the phone is non-empty and either the code or the password
                // is non-empty; for example phone "138", empty code and password "x" enables it.
                if ((TextUtils.isEmpty(codeEdit.getText().toString()) || s.length() <= 0) && ((TextUtils.isEmpty(pwdEdit.getText().toString()) || s.length() <= 0 ))){
                    loginButton.setEnabled(false);
                } else {
                    loginButton.setEnabled(true);
                }
            }
        });

        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                cleanCodeIcon.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                // This watcher checks only the phone and code fields and ignores the password
                // field.
                if (TextUtils.isEmpty(phoneEdit.getText().toString()) || s.length() <= 0) {
                    loginButton.setEnabled(false);
                } else {
                    loginButton.setEnabled(true);
                }
            }
        });

        pwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                cleanPwdIcon.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                // Checks only the phone and password fields, mirroring the code watcher.
                if (TextUtils.isEmpty(phoneEdit.getText().toString()) || s.length() <= 0) {
                    loginButton.setEnabled(false);
                } else {
                    loginButton.setEnabled(true);
                }
            }
        });

        // Runs last so the mode switch acts on views that are already bound.
        if (!TextUtils.isEmpty(showPwdExtra)) {
            switchToPwdLogin();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.v_agree:
                WebLauncher.getInstance().openUrlWithTitle(activity, RemoteApi.resourceUrl("app/butterfly_h5/user_xieyi.html"), "用户协议");
                break;
            case R.id.v_login_back:
                finish();
                break;
            case R.id.iv_clean_code:
                // The code field's clear icon empties both the code and the password fields.
                codeEdit.setText("");
                pwdEdit.setText("");
                break;
            case R.id.iv_clean_phone:
                phoneEdit.setText("");
                break;
            case R.id.iv_clean_pwd:
                pwdEdit.setText("");
                break;
            case R.id.tv_get_code:
                sendVerifyCode();
                EventTracker.trackEvent("lp_login_click_get_code");
                break;
            case R.id.v_login_wx:
                EventTracker.trackEvent("lp_login_click_wechat");
                WechatLogin.login(activity);
                break;
            case R.id.v_login_wb:
                EventTracker.trackEvent("lp_login_click_microblog");
                openActivity(SinaLoginActivity.class);
                break;
            case R.id.v_login_qq:
                EventTracker.trackEvent("lp_login_click_qq");
                openActivity(TencentLoginActivity.class);
                break;
            case R.id.v_login_pwd:
                // Password login opens a new instance of this activity with the "showPwd" extra
                // instead of switching in place, so the current screen stays underneath.
                startActivity(new Intent(this, LoginActivity.class).putExtra("showPwd", "showPwd"));// 密码登录
                break;
            case R.id.tv_unknow_pwd:
                openActivity(ForGetPwdActivity.class);
                break;
            case R.id.tv_to_login:
                doLogin();
                break;
            default:
                break;
        }

    }

    private static final String LOGIN_CODE_TIME_KEY = "LOGIN_CODE_TIME";
    /**
     * Seconds a user must wait between code requests.
     */
    private static final int LOGIN_CODE_LIMIT_TIME = 60;

    private void saveCodeSendTime() {
        // Stored in preferences, so the wait outlives this activity instance and applies to any
        // screen that reads the same key.
        PreferenceHelper.putLong2(LOGIN_CODE_TIME_KEY, System.currentTimeMillis());
    }

    private int getCodeCountdown() {
        long sendTime = PreferenceHelper.getLong2(LOGIN_CODE_TIME_KEY, 0L);
        // Sent 75 seconds ago gives 60 - 75 = -15, clamped to 0; with no stored time the default
        // of 0 makes elapsed time huge, so the result is also 0.
        int time = LOGIN_CODE_LIMIT_TIME - (int) (((System.currentTimeMillis() - sendTime) / 1000));
        return time < 0 ? 0 : time;
    }

    public void sendVerifyCode() {
        final String phone = phoneEdit.getText().toString();
        // On a failed check the button keeps its current state and no request is made.
        if (!InputValidator.validatePhoneWithToast(phone)) {
            return;
        }
        // Disabled before the request to block repeat taps; it is re-enabled here only on failure,
        // and on success the countdown loop re-enables it when time runs out.
        getCodeButton.setEnabled(false);
        new AsyncLoadTask(this) {

            @Override
            public Object doInBackground() {
                return LoginApi.getInstance().requestSmsCode(phone, 1, false);
            }

            @Override
            public void onResult(View view, Object result) {
                // On success the send time is saved before the first tick, so that tick already
                // reads close to the full 60 seconds.
                BaseResult response = (BaseResult) result;
                if (response.isOK()) {
                    ToastUtils2.show2("验证码已发送");
                    saveCodeSendTime();
                    handler.sendEmptyMessage(FLAG_REFRESH_TIME);
                } else {
                    new PromptDialog(activity, true, "提示", response.getError(), "确认").show();
                    getCodeButton.setEnabled(true);
                }

            }

            @Override
            public void onBeforeShow(View view) {

            }
        };
    }

    public void doLogin() {
        // The clipboard is cleared on every login attempt, even when validation then stops it.
        ClipboardHelper.clearClipboard(activity);
        final String phone = phoneEdit.getText().toString();
        final String code = codeEdit.getText().toString();
        final String pwd = pwdEdit.getText().toString();

        // Password mode only requires a non-empty account, matching the hint that allows other
        // account identifiers, while code mode requires a valid phone number.
        if (passwordMode) {
            if (TextUtils.isEmpty(phone)) {
                ToastUtils2.show2("请输入账号");
                return;
            }
            if (TextUtils.isEmpty(pwd)) {
                ToastUtils2.show2("请输入密码");
                return;
            }
            EventTracker.trackEvent("lp_login_click_code");
        } else {
            if (!InputValidator.validatePhoneWithToast(phone)) {
                return;
            }

            if (TextUtils.isEmpty(code)) {
                ToastUtils2.show2("请输入验证码");
                return;
            }
            EventTracker.trackEvent("lp_login_click_login");
        }

        showProgressMessage("正在登录，请稍候...");
        TaskRunner.executeTimed(new Runnable() {

            @Override
            public void run() {
                // Requests type 5 with the password in password mode, or type 0 with the SMS code
                // otherwise.
                int state = LoginApi.getInstance().loginByType((passwordMode) ? 5 : 0, phone, passwordMode ? pwd : code, null);

                // State 1 opens the main screen, state 2 opens registration, -1002 shows a
                // too-frequent dialog, and any other value only closes the progress dialog.
                if (state == 1) {// 登录成功
                    dismissProgress();
                    AppRouter.openActivity(MainActivity.class, false, true);
                    if (!passwordMode) {
                        EventTracker.trackEventWithPair("lp_login_return_result", "type", "登陆用户");
                    } else {
                        EventTracker.trackEventWithPair("lp_login_return_code", "result", "登陆成功");
                    }

                } else if (state == 2) {
                    // 注册
                    if (!passwordMode) {
                        EventTracker.trackEventWithPair("lp_login_return_result", "type", "注册用户");
                    }
                    dismissProgress();
                    Intent intent = new Intent(activity, RegisterInfoActivity.class);
                    intent.putExtra("account", phone);
                    intent.putExtra("type", 0);
                    // The same credential used for login is forwarded to registration along with
                    // the account.
                    intent.putExtra("pwd", passwordMode ? pwd : code);
                    startActivity(intent);
                } else if (state == -1002) {
                    if (passwordMode) {
                        EventTracker.trackEventWithPair("lp_login_return_code", "result", "登陆失败");
                    }
                    dismissProgress();
                    // The dialog is built through runOnUiThread so that it is created on the main
                    // thread rather than on the task's thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new PromptDialog(activity, true, "登录异常", "登录太过频繁，请稍后再试", "确定").show();
                        }
                    });

                } else {
                    // Every other state, failures included, ends here with no message of its own
                    // from this screen.
                    dismissProgressWithMinDelay();
                }

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the field afterwards makes the message appear only on the first resume.
        if (reloginAccount != null && reloginAccount.length() > 0) {
            new PromptDialog(this, true, null, reloginAccount, "我知道了").show();
            reloginAccount = null;
        }
    }

    /**
     * The only place passwordMode becomes true; it shows the password field and the
     * forgot-password link, and hides the code field, the get-code button and the password-login
     * entry.
     */
    public void switchToPwdLogin() {
        passwordMode = true;
        backView.setVisibility(View.VISIBLE);
        pwdLoginView.setVisibility(View.GONE);
        pwdModeIcon.setImageResource(R.drawable.ic_login_pwd1);
        forgetPwdText.setVisibility(View.VISIBLE);
        phoneEdit.setHint("请输入手机号/蝶声号/靓号");
        getCodeButton.setVisibility(View.GONE);
        pwdEdit.setVisibility(View.VISIBLE);
        // The clear icon follows any text already in the password field, since its watcher only
        // reacts to later edits.
        if (!TextUtils.isEmpty(pwdEdit.getText().toString())) {
            cleanPwdIcon.setVisibility(View.VISIBLE);
        }
        codeEdit.setVisibility(View.GONE);
        // Only disables login when both fields are empty; otherwise the button keeps whatever
        // state the watchers last set.
        if (TextUtils.isEmpty(phoneEdit.getText().toString()) && TextUtils.isEmpty(pwdEdit.getText().toString())) {
            loginButton.setEnabled(false);
        }
    }

    @Override
    public void onBackClick(boolean backKey) {
        // The back key and the back arrow both just close this screen.
        finish();
    }
}
