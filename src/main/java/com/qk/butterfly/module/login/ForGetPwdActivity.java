/*
 * Recovers a forgotten password in two steps: the user asks for an SMS code, then submits the
 * phone number and code to be verified. The request runs in requestSmsCode, which on success
 * starts a 60-second countdown. Delayed handler messages drive it through onMessage, which lowers
 * the shared countdown field once per second. The same field gates the get-code button, so a new
 * request is possible only while no countdown runs. A successful verification returns a member id,
 * which is passed with the phone and code to CommitPwdActivity, and this page closes.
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
import com.qk.butterfly.view.activity.MyActivity;

import unnamed.BaseResult;
import unnamed.AsyncLoadTask;
import unnamed.LoginApi;
import unnamed.UserDataManager;
import unnamed.ToastUtils2;
import unnamed.InputValidator;
import unnamed.PromptDialog;

/**
 * 找回密码
 */

public class ForGetPwdActivity extends MyActivity {
    private EditText phoneInput;
    private EditText codeInput;

    private TextView getCodeButton;
    private TextView nextButton;
    private ImageView clearPhoneButton;
    private ImageView clearCodeButton;

    /**
     * Holds 60 while idle and counts down from there; phoneInput's watcher treats any other value
     * as a countdown still running.
     */
    private int countdown;

    @Override
    public void onMessage(Message msg) {
        // Message 1 is the one-second tick; other message codes are ignored.
        if (msg.what == 1) {
            int current = cleanupOnce();
            // The first tick takes 60 to 59 and shows "59s"; 59 ticks later the value reaches 0
            // and the else branch runs.
            if (current > 0) {
                // not ended
                getCodeButton.setText(current + "s");
                handler.sendEmptyMessageDelayed(1, 1000);
            } else {
                // end
                countdown = 60;
                // Both outcomes of the ternary are the same label, so the label always goes back
                // to "获取验证码".
                getCodeButton.setText(getCodeButton.getText().toString().contains("获取") ? "获取验证码" : "获取验证码");
                getCodeButton.setEnabled(true);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPage(R.layout.activity_forget_pwd);
    }

    @Override
    public void initData() {
        countdown = 60;

        showTitleMessage("找回密码");

        phoneInput = findViewById(R.id.et_forget_phone);
        codeInput = findViewById(R.id.et_forget_code);

        getCodeButton = findViewById(R.id.tv_get_code);
        clearPhoneButton = findViewById(R.id.iv_clean_phone);
        clearCodeButton = findViewById(R.id.iv_clean_code);
        nextButton = findViewById(R.id.tv_to_next);

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                clearPhoneButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                // The number must be exactly 11 characters and no countdown may be running; for
                // example a 10-character entry keeps the button disabled.
                getCodeButton.setEnabled(s.length() == 11 && countdown == 60);
                // Next needs both fields non-empty; the watcher on codeInput applies the same rule
                // from its side.
                if (!TextUtils.isEmpty(codeInput.getText().toString()) && s.length() > 0) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }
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
                clearCodeButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                if (!TextUtils.isEmpty(phoneInput.getText().toString()) && s.length() > 0) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }
            }
        });

        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestSmsCode();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String phone = phoneInput.getText().toString();
                final String code = codeInput.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils2.show2("请输入手机号");
                    return;
                }

                if (TextUtils.isEmpty(code)) {
                    ToastUtils2.show2("请输入验证码");
                    return;
                }

                // The second argument is the text shown while verification runs.
                new AsyncLoadTask(activity, "验证中...") {
                    @Override
                    public Object doInBackground() {
                        return UserDataManager.getInstance().verifyMobile(phone, code);
                    }

                    @Override
                    public void onResult(View view, Object obj) {
                        // The result is unboxed as a long: 0 gets its own toast, -1 returns with
                        // no toast from this method, and any other value is used as the member id.
                        long mid = (long) obj;
                        if (mid == 0) {
                            ToastUtils2.show2("该手机号未绑定蝶声号");
                           return;
                        } else if (mid == -1) {
                            return;
                        }

                        // A non-zero "mId" makes CommitPwdActivity take its phone binding path,
                        // which needs the phone and code passed below.
                        Intent intent = new Intent(activity, CommitPwdActivity.class);
                        intent.putExtra("mId", mid);
                        // Concatenating with "" passes a String extra.
                        intent.putExtra("phone", "" + phone);
                        intent.putExtra("code", "" + code);
                        startActivity(intent);
                        finish();
                    }
                };
            }
        });

        clearCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                codeInput.setText("");
            }
        });

        clearPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phoneInput.setText("");
            }
        });
    }

    /**
     * Lowers the shared counter by one and returns the new value, which onMessage uses to choose
     * between ticking and resetting.
     */
    private int cleanupOnce() {
        countdown--;

        return countdown;
    }

    /**
     * Public entry point for the SMS request; it reads the current phone text and stops before any
     * network call if the number fails validation.
     */
    public void requestSmsCode() {
        final String phone = phoneInput.getText().toString();
        if (!InputValidator.validatePhoneWithToast(phone)) {
            return;
        }

        // Disabled before the request starts so a second tap cannot send another code while this
        // one is pending.
        getCodeButton.setEnabled(false);
        new AsyncLoadTask(this) {
            @Override
            public Object doInBackground() {
                // The arguments 3 and false are passed to the API unchanged.
                return LoginApi.getInstance().requestSmsCode(phone, 3, false);
            }

            @Override
            public void onBeforeShow(View view) {

            }

            @Override
            public void onResult(View view, Object object) {
                BaseResult response = (BaseResult) object;

                if (response.isOK()) {
                    ToastUtils2.show2("验证码已发送");

                    // Sends the first tick at once, so "59s" appears right after the success
                    // toast.
                    handler.sendEmptyMessage(1);
                } else {
                    new PromptDialog(activity, true, "提示", response.getError(), "确认").show();
                    // On failure the dialog shows the server's error text, the button is
                    // re-enabled for a retry, and the countdown never starts.
                    getCodeButton.setEnabled(true);
                }
            }
        };

    }

}
