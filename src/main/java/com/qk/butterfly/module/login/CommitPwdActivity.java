/*
 * Lets the user set a new password, entered twice, and submits it along one of two paths chosen by
 * the member id passed in the intent. With no id, the password is submitted for the logged-in
 * session user. The user is then logged out and sent back to login. With an id, which the
 * find-password screen supplies together with the phone and SMS code it checked, the password is
 * bound to that phone account and the page closes. Text watchers keep the commit button enabled
 * only while both fields hold text.
 */
package com.qk.butterfly.module.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorrolor.api.Lorrolor;

import com.qk.butterfly.R;
import com.qk.butterfly.view.activity.MyActivity;

import unnamed.UserSession;
import unnamed.AppRouter;
import unnamed.AsyncLoadTask;
import unnamed.UserDataManager;
import unnamed.ToastUtils2;
import unnamed.InputValidator;

/**
 * 设置密码页
 */

public class CommitPwdActivity extends MyActivity {

    /**
     * Both entries must be non-empty and equal before anything is sent.
     */
    private EditText firstPwdInput;
    private EditText secondPwdInput;

    private TextView commitButton;
    private ImageView clearFirstPwdButton;
    private ImageView clearSecondPwdButton;

    /**
     * Zero, the default when the intent carries no "mId", selects the logged-in user path; any
     * other value selects the phone binding path.
     */
    private long memberId = 0;
    private String phone;
    private String code;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPage(R.layout.activity_commit_pwd);
    }

    @Override
    public boolean checkIntent(Intent intent) {
        // Missing extras leave memberId at 0 and phone and code null; returning true accepts every
        // intent.
        memberId = intent.getLongExtra("mId", 0);
        phone = intent.getStringExtra("phone");
        code = intent.getStringExtra("code");

        return true;
    }

    @Override
    public void initData() {
        showTitleMessage("设置密码");

        firstPwdInput = findViewById(R.id.et_pwd1);
        secondPwdInput = findViewById(R.id.et_pwd2);
        commitButton = findViewById(R.id.tv_to_commit);
        clearFirstPwdButton = findViewById(R.id.iv_clean_pwd1);
        clearSecondPwdButton = findViewById(R.id.iv_clean_pwd2);

        firstPwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each watcher tests its own new text together with the other field, so clearing
                // either field disables commit at once.
                clearFirstPwdButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                if (s.length() > 0 && !TextUtils.isEmpty(secondPwdInput.getText().toString())) {
                    commitButton.setEnabled(true);
                } else {
                    commitButton.setEnabled(false);
                }
            }
        });

        secondPwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                clearSecondPwdButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                if (s.length() > 0 && !TextUtils.isEmpty(firstPwdInput.getText().toString())) {
                    commitButton.setEnabled(true);
                } else {
                    commitButton.setEnabled(false);
                }
            }
        });

        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String password = firstPwdInput.getText().toString();
                final String confirmPassword = secondPwdInput.getText().toString();

                // Checks run in a fixed order (empty, length, match, format) and stop at the first
                // failure with a toast.
                if (TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPassword)) {
                    ToastUtils2.show2("密码不能为空");
                    return;
                }

                // Only the first entry is measured, but the equality check that follows gives the
                // second the same length; for example "12345" is rejected here before matching is
                // checked.
                if (password.length() < 6) {
                    ToastUtils2.show2("密码长度不能小于6位");
                    return;
                }

                if (!password.equals(confirmPassword)) {
                    ToastUtils2.show2("两次密码输入不一致");
                    return;
                }

                // A false result returns with no toast from this method.
                if (!InputValidator.validatePassword(password)){
                    return;
                }

                // The phone and code from the intent are checked only on the binding path below.
                if (memberId == 0) {
                    new AsyncLoadTask(activity) {
                        @Override
                        public Object doInBackground() {
                            // Inside this branch memberId is always 0, so the ternary always
                            // resolves to the session uid; the second argument is an empty string.
                            return UserDataManager.getInstance().submitVerify(memberId == 0 ? UserSession.getUid() :  memberId, "", password);
                        }

                        @Override
                        public void onResult(View view, Object obj) {
                            // The result is unboxed as a Boolean; on false the page stays open and
                            // this method shows nothing.
                            if ((Boolean) obj) {
                                if (UserDataManager.meInfo != null) {
                                    // Updates the cached profile, when one is loaded, so it
                                    // records that a password is now set.
                                    UserDataManager.meInfo.is_pwd = true;
                                }

                                ToastUtils2.show2("新密码已生效，请重新登录");
                                if (memberId != 0) {
                                    finish();
                                } else {
                                    // Logs out and then routes with the "showPwd" tag, so the user
                                    // must sign in again with the new password.
                                    Lorrolor.getInstance().logout();
                                    AppRouter.logout(activity, "showPwd");
                                }
                            }
                        }
                    };
                } else {
                    if (TextUtils.isEmpty(phone)) {
                        ToastUtils2.show2("手机号码为空");
                        return;
                    }

                    if (TextUtils.isEmpty(code)) {
                        ToastUtils2.show2("验证码为空");
                        return;
                    }

                    new AsyncLoadTask(activity) {

                        @Override
                        public Object doInBackground() {
                            // confirmPassword is sent here, which the earlier equality check makes
                            // identical to password.
                            return UserDataManager.getInstance().bindAccount(phone, confirmPassword, code);
                        }

                        @Override
                        public void onResult(View view, Object obj) {
                            if ((Boolean) obj) {
                                if (UserDataManager.meInfo != null) {
                                    UserDataManager.meInfo.is_pwd = true;
                                }

                                ToastUtils2.show2("新密码已生效，请重新登录");
                                // Closes only this page, leaving the session as it was.
                                finish();
                            }
                        }
                    };
                }

            }
        });

        clearFirstPwdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing fires the watcher above, which hides this button and disables commit.
                firstPwdInput.setText("");
            }
        });

        clearSecondPwdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                secondPwdInput.setText("");
            }
        });
    }
}
