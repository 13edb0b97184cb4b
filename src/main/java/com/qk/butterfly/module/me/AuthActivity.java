/*
 * Collects a real name, ID number, phone and SMS code, sends them to a face-auth endpoint and, if
 * the server accepts them, launches face verification. The result comes back through
 * onActivityResult and is passed to AppRouter together with the is_live flag from the intent. The
 * 60-second cooldown on the SMS code button is kept in the in-memory sendTime field, so unlike the
 * preference-based cooldown it restarts when the activity is recreated.
 */
package com.qk.butterfly.module.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qk.butterfly.R;
import com.qk.butterfly.view.activity.MyActivity;

import unnamed.ApiClient;
import unnamed.AppRouter;
import unnamed.AsyncLoadTask;
import unnamed.BaseResult;
import unnamed.FaceVerifyCallback;
import unnamed.InputValidator;
import unnamed.LoginApi;
import unnamed.RemoteApi;
import unnamed.ToastUtils2;
import unnamed.UserSession;

public class AuthActivity extends MyActivity {
    private EditText nameInput;
    private EditText idNumberInput;
    private EditText phoneInput;
    private EditText codeInput;
    private TextView getCodeButton;
    private boolean isLive;
    private String realName;
    private String idNumber;
    private String phone;
    private String smsCode;
    /**
     * Starts at 0, so getRemainingSeconds returns 0 until a code has been sent.
     */
    private long sendTime;

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case 1:
                int remainingSeconds = this.getRemainingSeconds();
                if(remainingSeconds > 0) {
                    // Shows the seconds left, e.g. "42s", and re-posts itself every second until
                    // the cooldown reaches 0.
                    this.getCodeButton.setText(remainingSeconds + "s");
                    this.handler.sendEmptyMessageDelayed(1, 1000L);
                } else {
                    TextView tv = this.getCodeButton;
                    // Both branches give the same label.
                    String replay = this.getCodeButton.getText().toString().contains("获取")?"获取验证码":"获取验证码";
                    tv.setText(replay);
                    this.getCodeButton.setEnabled(true);
                }
            default:
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPage(R.layout.activity_auth);
    }

    @Override
    public boolean checkIntent(Intent intent) {
        // Forwarded to AppRouter.handleFaceVerifyResult when verification returns.
        this.isLive = intent.getBooleanExtra("is_live", false);
        return true;
    }

    @Override
    public void initData() {
        showTitleMessage("实名认证");
        this.nameInput = (EditText) this.findViewById(R.id.et_name);
        this.idNumberInput = (EditText) this.findViewById(R.id.et_id_number);
        this.phoneInput = (EditText) this.findViewById(R.id.et_phone);
        this.codeInput = (EditText) this.findViewById(R.id.et_code);
        this.getCodeButton = (TextView) this.findViewById(R.id.tv_get_code);
        this.phoneInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // While a cooldown is running, typing does not enable the button; afterwards it is
                // enabled only for exactly 11 characters.
                if(AuthActivity.this.getRemainingSeconds() == 0) {
                    AuthActivity.this.getCodeButton.setEnabled(s.length() == 11);
                }

            }
        });
    }

    @Override
    public void initListeners() {
    }

    public void onClickGetCode(View v) {
        final String phoneNumber = this.phoneInput.getText().toString();
        // The phone is validated here, and the validator shows its own toast on failure, before
        // any request is made.
        if(InputValidator.validatePhoneWithToast(phoneNumber)) {
            this.getCodeButton.setEnabled(false);
            new AsyncLoadTask(this) {
                @Override
                public Object doInBackground() {
                    // Request type 5 is used for this verification flow.
                    return LoginApi.getInstance().requestSmsCode(phoneNumber, 5, true);
                }

                @Override
                public void onResult(View convertView, Object result) {
                    if(((BaseResult)result).isOK()) {
                        ToastUtils2.show2("验证码已发送");
                        // Saves the send time before the countdown starts.
                        AuthActivity.this.cleanupOnce();
                        AuthActivity.this.handler.sendEmptyMessage(1);
                    } else {
                        AuthActivity.this.getCodeButton.setEnabled(true);
                    }
                }

                @Override
                public void onBeforeShow(View convertView) {
                }
            };
        }
    }

    private void cleanupOnce() {
        this.sendTime = System.currentTimeMillis();
    }

    private int getRemainingSeconds() {
        int timeOut = 60;
        // Example: sendTime 12.7 s ago gives 60 - 12 = 48; a sendTime of 0 gives a large negative
        // value, clamped to 0.
        int timeLeft = timeOut - (int)((System.currentTimeMillis() - this.sendTime) / 1000L);
        if(timeLeft < 0) {
            timeLeft = 0;
        }

        return timeLeft;
    }

    public void onClickNext(View v) {
        // The code is checked first, so an empty code stops before the name, ID and phone are read
        // or validated.
        this.smsCode = this.codeInput.getText().toString();
        if(TextUtils.isEmpty(this.smsCode)) {
            ToastUtils2.show2("请输入验证码");
        } else {
            this.realName = this.nameInput.getText().toString();
            this.idNumber = this.idNumberInput.getText().toString();
            this.phone = this.phoneInput.getText().toString();
            // The checks short-circuit, so only the first failing field is validated and reported.
            if(InputValidator.validateName(this.realName) && InputValidator.validateIdCard(this.idNumber) && (this.phone == null || InputValidator.validatePhoneWithToast(this.phone))) {
                new AsyncLoadTask(this.activity, "认证中...") {
                    @Override
                    public Object doInBackground() {
                        // Runs off the UI thread; checkResult turns the raw server reply into a
                        // Boolean for onResult.
                        String result = RemoteApi.faceAuth(UserSession.getUid(), AuthActivity.this.idNumber, AuthActivity.this.realName, AuthActivity.this.phone, AuthActivity.this.smsCode);
                        return Boolean.valueOf(ApiClient.checkResult(result, true));
                    }

                    @Override
                    public void onResult(View convertView, Object result) {
                        // On failure nothing is done here.
                        if(((Boolean)result).booleanValue()) {
                            AppRouter.startFaceVerify(AuthActivity.this.activity);
                        }

                    }
                };
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request code 100 with resultCode -1 (RESULT_OK) is handled; any other result is
        // ignored.
        if(requestCode == 100 && resultCode == -1) {
            AppRouter.handleFaceVerifyResult(this.activity, intent, this.isLive, new FaceVerifyCallback() {
                @Override
                public void onResult(boolean success) {
                    if(success) {
                        ToastUtils2.show2("验证成功");
                        // Sets a global session flag before the screen closes.
                        UserSession.pushEnabledFlag = 1;
                        AuthActivity.this.finish();
                    } else {
                        ToastUtils2.show2("人脸认证失败，请重试");
                    }

                }
            });
        }

    }
}
