/*
 * Lets a user who signed in through a third-party account bind a mobile number with an SMS code,
 * then either finishes sign-in or hands off to registration. On start, a non-empty head image URL
 * is downloaded in the background and saved as two temporary JPEGs, full size and a 350x350 crop;
 * onDestroy deletes them. The code button's 60-second cooldown is timed from a timestamp stored in
 * preferences, so it carries over when the screen is reopened, and onMessage redraws it once a
 * second. Submitting stores the entered number and code in fields that bindMobile and goToRegister
 * both read.
 */
package com.qk.butterfly.module.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qk.butterfly.R;
import com.qk.butterfly.main.MainActivity;
import com.qk.butterfly.view.activity.MyActivity;

import java.io.File;

import unnamed.AppRouter;
import unnamed.AsyncLoadTask;
import unnamed.BaseResult;
import unnamed.ClipboardHelper;
import unnamed.ImageUtils;
import unnamed.InputValidator;
import unnamed.LoginApi;
import unnamed.PreferenceHelper;
import unnamed.TaskRunner;
import unnamed.ToastUtils2;

public class ThirdBindMobileActivity extends MyActivity {
    private EditText mobileInput;
    private EditText codeInput;
    private TextView getCodeButton;
    private TextView submitButton;
    private int loginType;
    private String account;
    private String accessToken;
    private String unionId;
    private String nickName;
    private String headUrl;
    private int sex;
    private File headFile;
    private File cropHeadFile;
    private String headFileUrl;
    private String bindPhone;
    private String verifyCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPage(R.layout.activity_third_bind_mobile);
    }

    @Override
    public boolean checkIntent(Intent intent) {
        // Extras are read from getIntent() rather than the intent parameter; "type" and "sex"
        // default to 0 when absent.
        loginType = getIntent().getIntExtra("type", 0);
        accessToken = getIntent().getStringExtra("accessToken");
        account = getIntent().getStringExtra("account");
        unionId = getIntent().getStringExtra("unionid");
        nickName = getIntent().getStringExtra("name");
        headUrl = getIntent().getStringExtra("head");
        sex = getIntent().getIntExtra("sex", 0);
        return true;
    }

    @Override
    public void initListeners() {
        if (!TextUtils.isEmpty(headUrl)) {
            showProgressMessage("请稍候...");
            // Runs off the UI thread; if the download returns null, both head files stay null and
            // only the progress message is dismissed.
            TaskRunner.executeTimed(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = ImageUtils.fetchBitmap(headUrl);
                    if (bitmap != null) {
                        Bitmap cropBitmap = ImageUtils.scaleBitmap(bitmap, 350.0F, 350.0F);
                        // The full-size bitmap is saved as well as the crop, because bindMobile
                        // uploads both.
                        headFile = ImageUtils.saveTempJpeg("register_head", bitmap);
                        cropHeadFile = ImageUtils.saveTempJpeg("register_head_crop", cropBitmap);
                    }
                    // Called whether or not the download worked, so the progress message never
                    // stays up after the task finishes.
                    dismissProgressWithMinDelay();
                }
            });
        }
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case 1:
                int secs = getRemainingSeconds();
                if (secs > 0) {
                    getCodeButton.setText("重发验证码" + secs);
                    // Re-posting message 1 every 1000 ms makes a countdown loop that ends on its
                    // own once getRemainingSeconds reaches 0.
                    handler.sendEmptyMessageDelayed(1, 1000);
                } else {
                    // When the cooldown runs out, the text is reset and the button is enabled
                    // again, whatever length the number field has.
                    getCodeButton.setText(getCodeButton.getText().toString().contains("获取") ? "获取验证码" : "重发验证码");
                    getCodeButton.setEnabled(true);
                }
                break;
        }
    }

    @Override
    public void initData() {
        showTitleMessage("绑定手机号");
        mobileInput = (EditText) findViewById(R.id.et_number);
        codeInput = (EditText) findViewById(R.id.et_code);
        getCodeButton = (TextView) findViewById(R.id.tv_get_code);
        submitButton = (TextView) findViewById(R.id.tv_submit);
        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit to the number field re-checks whether submit can be enabled.
                updateSubmitState();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // During a cooldown typing does not touch the code button, so onMessage alone
                // enables it again; otherwise it is enabled only for exactly 11 characters.
                if (getRemainingSeconds() == 0) {
                    getCodeButton.setEnabled(s.length() == 11);
                }
            }
        });
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Restarts the countdown when the screen opens while a cooldown saved earlier is still
        // running.
        if (getRemainingSeconds() > 0) {
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Submit is enabled only when the number has 11 characters and the code field is not empty.
     */
    public void updateSubmitState() {
        if (mobileInput.length() == 11 && codeInput.length() > 0) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    /**
     * Saves the send time in preferences; getRemainingSeconds measures the cooldown from this
     * value.
     */
    private void cleanupOnce() {
        PreferenceHelper.putLong2("BIND_PHONE_CODE_TIME", System.currentTimeMillis());
    }

    private int getRemainingSeconds() {
        int timeOut = 60;
        long time = PreferenceHelper.getLong2("BIND_PHONE_CODE_TIME", 0);
        // Example: a code sent 25.4 s ago gives 60 - 25 = 35. With no stored time the default 0
        // makes the elapsed time huge, and the clamp below turns the negative result into 0.
        int timeLeft = timeOut - (int) ((System.currentTimeMillis() - time) / 1000);
        if (timeLeft < 0) {
            timeLeft = 0;
        }
        return timeLeft;
    }

    private void goToRegister() {
        Intent intent = new Intent(activity, RegisterInfoActivity.class);
        intent.putExtra("type", loginType);
        intent.putExtra("account", account);
        // The access token is passed under the "pwd" key.
        intent.putExtra("pwd", accessToken);
        intent.putExtra("name", nickName);
        intent.putExtra("head", headUrl);
        intent.putExtra("sex", sex);
        intent.putExtra("unionid", unionId);
        intent.putExtra("bind_phone", bindPhone);
        // bindPhone and verifyCode hold whatever onClickSubmit last stored.
        intent.putExtra("vcode", verifyCode);
        activity.startActivity(intent);
        // Finishes this screen so that back does not return to the binding step.
        finish();
    }

    private void bindMobile(final String mobile, final String verifyCode) {
        // Sign-in finishes here only when the head URL and nickname are non-empty and sex is
        // positive; otherwise registration collects the missing profile.
        if (!TextUtils.isEmpty(headUrl) && !TextUtils.isEmpty(nickName) && sex > 0) {
            showProgressMessage("请稍后...");
            TaskRunner.executeTimed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Uploads the full-size head first, as type 1; an empty URL back sends the
                        // user to registration.
                        headFileUrl = LoginApi.getInstance().uploadHeadImage(headFile, 1);
                        if (headFileUrl.length() > 0) {
                            // headUrl is overwritten with the uploaded crop's URL (type 2), which
                            // goToRegister would then pass on.
                            headUrl = LoginApi.getInstance().uploadHeadImage(cropHeadFile, 2);
                            if (headUrl.length() > 0) {
                                // The birth date is sent as a fixed string; on success the main
                                // screen is opened, and on failure only the progress message is
                                // dismissed.
                                if (LoginApi.getInstance().loginWithDetails(loginType, account, accessToken, unionId, mobile, "", nickName, headFileUrl, headUrl, "1997-07-01", sex, verifyCode)) {
                                    dismissProgress();
                                    AppRouter.openActivity(MainActivity.class, false, true);
                                } else {
                                    dismissProgress();
                                }
                            } else dismissProgress();
                        } else {
                            dismissProgress();
                            // Reached only when the full-size upload returned an empty URL.
                            goToRegister();
                        }
                    } catch (Exception e) {
                        // Any exception from the uploads or the login ends with the progress
                        // message dismissed and the user left on this screen.
                        e.printStackTrace();
                        dismissProgress();
                    }
                }
            });
        } else goToRegister();
    }

    /**
     * The button is disabled before the request so that it cannot be tapped twice; it is enabled
     * again only if sending fails or the cooldown ends.
     */
    public void onClickChangeBindMobile(View view) {
        getCodeButton.setEnabled(false);
        new AsyncLoadTask(this) {
            @Override
            public Object doInBackground() {
                // Request type 4 is used for this binding flow.
                return LoginApi.getInstance().requestSmsCode(mobileInput.getText().toString(), 4, true);
            }

            @Override
            public void onResult(View convertView, Object result) {
                if (((BaseResult) result).isOK()) {
                    ToastUtils2.show2("验证码已发送");
                    // The send time is stored before the countdown starts, so the first tick
                    // already shows about 60 seconds.
                    cleanupOnce();
                    handler.sendEmptyMessage(1);
                } else {
                    getCodeButton.setEnabled(true);
                }
            }
        };
    }

    public void onClickSubmit(View v) {
        ClipboardHelper.hideKeyboard(activity);
        // Stored in fields because goToRegister reads them later, not the text fields.
        bindPhone = mobileInput.getText().toString();
        verifyCode = codeInput.getText().toString();
        if (!InputValidator.validatePhoneWithToast(bindPhone)) {
            return;
        }
        if (TextUtils.isEmpty(verifyCode)) {
            ToastUtils2.show2("请输入验证码");
            return;
        }
        // The number has passed validation and the code is non-empty at this point.
        bindMobile(bindPhone, verifyCode);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The temporary head images are deleted whether or not they were uploaded.
            if (headFile != null) {
                headFile.delete();
            }
            if (cropHeadFile != null) {
                cropHeadFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
