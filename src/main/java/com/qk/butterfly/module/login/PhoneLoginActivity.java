/*
 * Runs one screen that either logs in with a phone number and SMS code or, when started with the
 * BIND_PHONE extra, binds a phone to the current user. Text watchers show the clear buttons and
 * gate the request and submit buttons. Requesting a code calls the login API in a background task;
 * on success, handler messages with what 1 drive a 60-second countdown through onMessage. The
 * submit button runs bindPhone or login, depending on the mode. Both validate input, show progress
 * and call LoginApi off the UI thread, then finish, open the main screen, open registration, or
 * stay put. countdownSeconds is shared by the countdown and the phone watcher, which read 60 as
 * idle.
 */
package com.qk.butterfly.module.login;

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
import com.qk.butterfly.view.activity.MyActivity;

import unnamed.LoginApi;
import unnamed.AppRouter;
import unnamed.AsyncLoadTask;
import unnamed.ClipboardHelper;
import unnamed.BaseResult;
import unnamed.TaskExecutor;
import unnamed.PromptDialog;
import unnamed.ToastUtils2;
import unnamed.AppSettings;
import unnamed.UserSession;
import unnamed.InputValidator;

public class PhoneLoginActivity extends MyActivity implements View.OnClickListener {

    private ImageView cleanPhoneButton, cleanCodeButton;
    private TextView getCodeButton, toLoginButton, bindPhoneTip;
    private EditText phoneInput, codeInput;
    /**
     * Set once in initViews; picks the title, the button text, the SMS type and which action the
     * submit button runs.
     */
    private boolean isBindMode;
    /**
     * 60 means no countdown is running; during a countdown it falls toward 0, then it is reset to
     * 60.
     */
    private int countdownSeconds;

    /**
     * Extra key read in initViews; any non-null string stored under it selects bind mode.
     */
    public static String bindPhoneExtra="BIND_PHONE";

    @Override
    public void onMessage(Message msg) {
        // Each what 1 message is one tick: the first turns 60 into 59 and shows "59s", then
        // reschedules itself a second later; the 60th tick reaches 0 and ends the loop.
        if (msg.what == 1) {
            int seconds = tickCountdown();
            if (seconds > 0) {
                getCodeButton.setText(seconds + "s");
                handler.sendEmptyMessageDelayed(1, 1000);
            } else {
                // Restores the idle value first, so the phone watcher allows new requests again.
                countdownSeconds = 60;
                getCodeButton.setText(getCodeButton.getText().toString().contains("获取") ? "获取验证码" : "获取验证码");
                // Re-enabled whatever the phone field now holds; the 11-character rule is applied
                // again only on the next edit.
                getCodeButton.setEnabled(true);
            }
        }
    }

    @Override
    public void onCreate(Bundle save) {
        super.onCreate(save);
        setLayout(R.layout.activity_phone_login);
    }

    @Override
    public void initViews() {
        // Must be 60 before the watchers are attached, since the phone watcher treats 60 as no
        // countdown running.
        countdownSeconds = 60;
        bindPhoneTip = findViewById(R.id.tv_band_phone);
        phoneInput = findViewById(R.id.et_login_phone);
        codeInput = findViewById(R.id.et_login_code);
        cleanCodeButton = findViewById(R.id.iv_clean_code);
        cleanPhoneButton = findViewById(R.id.iv_clean_phone);
        getCodeButton = findViewById(R.id.tv_get_code);
        toLoginButton = findViewById(R.id.tv_to_login);
        cleanPhoneButton.setOnClickListener(this);
        cleanCodeButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        toLoginButton.setOnClickListener(this);
        // Any non-null value turns on bind mode, even an empty string.
        if (getIntent() != null && getIntent().getStringExtra(bindPhoneExtra) != null) {
            showTitleMessage("绑定手机号");
            isBindMode = true;
            bindPhoneTip.setVisibility(View.VISIBLE);
            toLoginButton.setText("绑定");
        } else {
            showTitleMessage("手机登录");
            isBindMode = false;
        }
        addTextWatchers();
    }

    public void addTextWatchers() {
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Login is enabled by any non-empty phone, but a code can be requested only at
                // exactly 11 characters and while no countdown is running.
                cleanPhoneButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                toLoginButton.setEnabled(s.length() > 0);
                getCodeButton.setEnabled(s.length() == 11 && countdownSeconds == 60);
            }
        });
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                cleanCodeButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                // Either watcher can enable login by itself, so a code with an empty phone also
                // enables it; login and bindPhone check both fields again.
                toLoginButton.setEnabled(s.length() > 0);
            }
        });
    }

    /**
     * Pre-decrement returns the new value, so 60 yields 59.
     */
    private int tickCountdown() {
        return --countdownSeconds;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_clean_phone:
                // Setting empty text fires the watcher, which hides this button and disables the
                // login and code buttons.
                phoneInput.setText("");
                phoneInput.requestFocus();
                ClipboardHelper.showKeyboard(phoneInput);
                break;
            case R.id.iv_clean_code:
                // The code watcher then hides its clear button and disables login.
                codeInput.setText("");
                codeInput.requestFocus();
                ClipboardHelper.showKeyboard(codeInput);
                break;
            case R.id.tv_get_code:     // 请求验证码
                requestVerifyCode();
                break;
            case R.id.tv_to_login:     // 登录
                if (isBindMode) {
                    bindPhone();
                } else {
                    login();
                }

                break;
        }
    }

    public void bindPhone(){

        ClipboardHelper.hideKeyboard(activity);

        final String phone = phoneInput.getText().toString();
        final String verify = codeInput.getText().toString();
        // The phone is checked before the code, so only the first failing field is reported.
        if (!InputValidator.isPhoneNumber(phone)) {// 请输入正确手机号码
            ToastUtils2.show2("请输入正确手机");
            return;
        }
        if (TextUtils.isEmpty(verify)) {
            ToastUtils2.show2("请输入验证码");
            return;
        }

        showProgressMessage("正在绑定，请稍候...");

        new AsyncLoadTask(activity) {
            @Override
            public Object doInBackground() {
                return LoginApi.getInstance().bindMobile(UserSession.getUid(),phone,verify);
            }

            @Override
            public void onResult(View v, Object res) {
                PhoneLoginActivity.this.dismissProgress();
                // Only a true result records the bind in settings and closes the screen; otherwise
                // only progress is dismissed and the inputs are kept.
                if ((Boolean)res){
                    AppSettings.setBindPhone("true");
                    PhoneLoginActivity.this.finish();
                }
            }

            @Override
            public void onBeforeShow(View v) {
                PhoneLoginActivity.this.dismissProgress();
            }
        };
    }

    public void requestVerifyCode() {
        final String phone = phoneInput.getText().toString();
        // An invalid number returns with no message, unlike login and bindPhone, and the button
        // stays enabled.
        if (!InputValidator.isPhoneNumber(phone)) {
            return;
        }
        // Re-enabled only by a server-side error in onResult or at the end of the countdown.
        getCodeButton.setEnabled(false);
        new AsyncLoadTask(this) {
            @Override
            public Object doInBackground() {
                // Bind mode requests SMS type 4 and login requests type 1, both with false as the
                // last argument.
                if (isBindMode){
                    return LoginApi.getInstance().requestSmsCode(phone, 4, false);
                }else {
                    return LoginApi.getInstance().requestSmsCode(phone, 1, false);
                }

            }

            @Override
            public void onResult(View v, Object res) {
                BaseResult result = (BaseResult) res;
                if (result.isOK()) {
                    ToastUtils2.show2("验证码已发送");
                    // sendEmptyMessage has no delay, so the first tick and the "59s" label come at
                    // once.
                    PhoneLoginActivity.this.handler.sendEmptyMessage(1);
                } else {
                    // A failure shows the server's error text and re-enables the button, so the
                    // user can retry without waiting.
                    new PromptDialog(PhoneLoginActivity.this.activity, true, "提示", result.getError(), "确认").show();
                    getCodeButton.setEnabled(true);
                }
            }

            @Override
            public void onBeforeShow(View v) {

            }
        };
    }

    public void login() {
        ClipboardHelper.hideKeyboard(activity);

        final String phone = phoneInput.getText().toString();
        final String verify = codeInput.getText().toString();
        if (!InputValidator.isPhoneNumber(phone)) {// 请输入正确手机号码
            ToastUtils2.show2("请输入正确手机");
            return;
        }
        if (TextUtils.isEmpty(verify)) {
            ToastUtils2.show2("请输入验证码");
            return;
        }
        showProgressMessage("正在登录，请稍候...");
        // Runs on a worker thread; only the rate-limit dialog is posted to the UI thread through
        // runOnUiThread.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // 1 opens the main screen, 2 opens registration, -1002 shows a dialog, and any
                // other value only closes the progress message.
                int res = LoginApi.getInstance().loginByType(0,phone,verify,null);
                if (res == 1) {
                    dismissProgress();
                    AppRouter.openActivity(MainActivity.class, false, true);// 进入主界面
                } else if (res == 2) {// 未注册过
                    dismissProgress();
                    // Registration receives the phone under "account", type 0, and the
                    // verification code under "pwd".
                    Intent i = new Intent(activity, RegisterInfoActivity.class);
                    i.putExtra("account", phone);
                    i.putExtra("type", 0);// 手机
                    i.putExtra("pwd", verify);
                    startActivity(i);
                } else if (res == -1002) {// 登录太过频繁
                    dismissProgress();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new PromptDialog(activity, true, "登录异常", "登录太过频繁，请稍后再试", "确定").show();
                        }
                    });
                } else {
                    // Other failures close the progress message without telling the user anything.
                    dismissProgress();
                }
            }
        });
    }
}
