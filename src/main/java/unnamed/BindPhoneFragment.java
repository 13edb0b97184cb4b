/*
 * Binds a phone number to the signed-in account using an SMS code. It also serves as the first
 * step of setting a password when an upPwd argument is present. requestCode asks the server for a
 * code and, on success, starts a one-second countdown driven through handler messages and
 * onMessage. bindPhone validates both inputs and submits them with the current uid. The countdown
 * field is shared between the timer and the phone-field watcher: 60 means idle, and any lower
 * value means a countdown is running.
 */
package unnamed;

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
import com.qk.butterfly.module.login.CommitPwdActivity;

/**
 * 绑定手机号
 */
public class BindPhoneFragment extends BaseFragment implements View.OnClickListener {
    private EditText phoneEdit, codeEdit;
    private ImageView clearPhoneButton, clearCodeButton;
    private TextView toLoginButton, getCodeButton, bandPhoneTitle;
    /**
     * Set to 60 in initViews and after each finished countdown. The phone watcher enables
     * getCodeButton only while this equals 60.
     */
    private int countdown;
    /**
     * Only its presence matters. A non-null value changes the title and button text and, after a
     * successful bind, opens CommitPwdActivity.
     */
    private String upPassword = null;
    public static String TAG_BIND_PHONE = "BIND_PHONE";

    @Override
    protected void onMessage(Message msg) {
        // Each message 1 takes one second off. The first tick after a code is sent shows 59s. The
        // tick that reaches 0 resets the count to 60 and restores the label, so the button returns
        // about 60 seconds after sending.
        if (msg.what == 1) {
            int count = decrementCountdown();
            if (count > 0) {
                getCodeButton.setText(count + "s");
                // Re-posting from inside the handler keeps the timer running; without it the label
                // would freeze at the first count.
                handler.sendEmptyMessageDelayed(1, 1000);
            } else {
                countdown = 60;
                getCodeButton.setText("获取验证码");
                getCodeButton.setEnabled(true);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        attachLayout(R.layout.fragment_band_phone, true);
        UserViewUtils.fixStatusBarPadding(activity, rootView);
    }

    @Override
    protected void initViews() {
        Bundle extra = getArguments();
        if (extra != null) {
            upPassword = extra.getString("upPwd");
        }
        countdown = 60;

        bandPhoneTitle = (TextView) rootView.findViewById(R.id.tv_band_phone);
        phoneEdit = (EditText) rootView.findViewById(R.id.et_login_phone);
        codeEdit = (EditText) rootView.findViewById(R.id.et_login_code);
        clearCodeButton = (ImageView) rootView.findViewById(R.id.iv_clean_code);
        clearPhoneButton = (ImageView) rootView.findViewById(R.id.iv_clean_phone);
        getCodeButton = (TextView) rootView.findViewById(R.id.tv_get_code);
        toLoginButton = (TextView) rootView.findViewById(R.id.tv_to_login);

        clearPhoneButton.setOnClickListener(this);
        clearCodeButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        toLoginButton.setOnClickListener(this);

        if (upPassword != null) {
            setTitleBar("设置密码");
            toLoginButton.setText("下一步");
        } else {
            setTitleBar("绑定手机号");
        }
        // Watchers are added only after the views are bound, because they use clearPhoneButton,
        // toLoginButton and getCodeButton.
        addInputWatchers();
    }

    public void addInputWatchers() {
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                clearPhoneButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                toLoginButton.setEnabled(s.length() > 0);
                // Get-code is enabled only at exactly 11 characters and while no countdown is
                // running. requestCode still checks the number with InputValidator.isPhoneNumber.
                getCodeButton.setEnabled(s.length() == 11 && countdown == 60);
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
                clearCodeButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                // Both watchers set toLoginButton, so its enabled state follows whichever field
                // was edited last.
                toLoginButton.setEnabled(s.length() > 0);
            }
        });
    }

    /**
     * Pre-decrement returns the new value, so the first call from 60 gives 59.
     */
    private int decrementCountdown() {
        --countdown;
        return countdown;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_clean_phone:
                phoneEdit.setText("");
                phoneEdit.requestFocus();
                ClipboardHelper.showKeyboard(phoneEdit);
                break;
            case R.id.iv_clean_code:
                codeEdit.setText("");
                codeEdit.requestFocus();
                ClipboardHelper.showKeyboard(codeEdit);
                break;
            case R.id.tv_get_code:
                requestCode();
                break;
            case R.id.tv_to_login:
                bindPhone();
                break;
        }
    }

    public void bindPhone() {
        ClipboardHelper.hideKeyboard(activity);
        final String phone = phoneEdit.getText().toString();
        final String code = codeEdit.getText().toString();

        // Validation stops at the first failure with a toast and sends nothing. The code is
        // checked here only for being non-empty; its correctness is left to the server.
        if (!InputValidator.isPhoneNumber(phone)) {
            ToastUtils2.show2("请输入正确手机");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtils2.show2("请输入验证码");
            return;
        }

        new AsyncLoadTask(activity, "正在绑定，请稍候...") {

            @Override
            protected Object doInBackground() {
                return LoginApi.getInstance().bindMobile(UserSession.getUid(), phone, code);
            }

            @Override
            protected void onResult(View view, Object data) {
                // A true result means ApiClient.checkResult accepted the bindMobile response. On
                // success the fragment pops itself off the back stack, opening CommitPwdActivity
                // first in the password flow. On failure the screen stays as it is.
                if ((Boolean) data) {
                    if (upPassword != null) {
                        activity.openActivity(CommitPwdActivity.class);
                    }
                    popBackStack();
                }
            }

            @Override
            protected void onBeforeShow(View view) {
                dismissProgressNow();
            }
        };
    }

    public void requestCode() {
        final String phone = phoneEdit.getText().toString();
        if (!InputValidator.isPhoneNumber(phone)) {
            return;
        }
        // Disabled while the request runs. It is enabled again on a failed request, or by
        // onMessage when the countdown ends.
        getCodeButton.setEnabled(false);
        new AsyncLoadTask(activity) {
            @Override
            protected Object doInBackground() {
                return LoginApi.getInstance().requestSmsCode(phone, 4, false);
            }

            @Override
            protected void onResult(View view, Object data) {
                BaseResult result = (BaseResult) data;
                if (result.isOK()) {
                    ToastUtils2.show2("验证码已发送");
                    // Sending message 1 with no delay makes the first tick immediate, so the label
                    // switches to 59s right away.
                    handler.sendEmptyMessage(1); //开始倒计时
                } else {
                    new PromptDialog(activity, true, "提示", result.getError(), "确认").show();
                    getCodeButton.setEnabled(true);
                }
            }

            @Override
            protected void onBeforeShow(View view) {
            }
        };
    }
}
