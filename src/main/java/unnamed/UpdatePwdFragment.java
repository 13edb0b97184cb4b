/*
 * Password change form with three fields: old, new and confirmation. Each field's watcher shows
 * that field's clear button while it has text and enables submit only when all three are filled.
 * The clear buttons empty a field, which runs its watcher again. submitPassword checks the input
 * in order, sends old and new passwords to UserDataManager.bindAccount in the background, and on
 * success logs the user out so they sign in again.
 */
package unnamed;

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

public class UpdatePwdFragment extends BaseFragment implements View.OnClickListener {

    private EditText oldPwdInput;
    private EditText newPwdInput;
    private EditText confirmPwdInput;
    private ImageView clearOldButton;
    private ImageView clearNewButton;
    private ImageView clearConfirmButton;
    private TextView submitButton;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        attachLayout(R.layout.fragment_update_pwd, true);
        UserViewUtils.fixStatusBarPadding(activity, rootView);
    }

    @Override
    protected void initViews() {

        setTitleBar("修改密码");

        oldPwdInput = (EditText) rootView.findViewById(R.id.et_update_pwd1);
        newPwdInput = (EditText) rootView.findViewById(R.id.et_update_pwd2);
        confirmPwdInput = (EditText) rootView.findViewById(R.id.et_update_pwd3);
        clearOldButton = (ImageView) rootView.findViewById(R.id.iv_clean_pwd1);
        clearNewButton = (ImageView) rootView.findViewById(R.id.iv_clean_pwd2);
        clearConfirmButton = (ImageView) rootView.findViewById(R.id.iv_clean_pwd3);
        submitButton = (TextView) rootView.findViewById(R.id.tv_to_update);

        clearConfirmButton.setOnClickListener(this);
        clearNewButton.setOnClickListener(this);
        clearOldButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        oldPwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The other two fields are checked here as well, so submit is enabled only when
                // all three have text. The two other watchers repeat this rule for their own
                // fields.
                if (editable.length() > 0) {
                    clearOldButton.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(newPwdInput.getText().toString()) &&
                            !TextUtils.isEmpty(confirmPwdInput.getText().toString())) {
                        submitButton.setEnabled(true);
                    } else {
                        submitButton.setEnabled(false);
                    }
                } else {
                    clearOldButton.setVisibility(View.GONE);
                    submitButton.setEnabled(false);
                }
            }
        });

        newPwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    clearNewButton.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(oldPwdInput.getText().toString()) &&
                            !TextUtils.isEmpty(confirmPwdInput.getText().toString())) {
                        submitButton.setEnabled(true);
                    } else {
                        submitButton.setEnabled(false);
                    }
                } else {
                    clearNewButton.setVisibility(View.GONE);
                    submitButton.setEnabled(false);
                }
            }
        });

        confirmPwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    clearConfirmButton.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(newPwdInput.getText().toString()) &&
                            !TextUtils.isEmpty(oldPwdInput.getText().toString())) {
                        submitButton.setEnabled(true);
                    } else {
                        submitButton.setEnabled(false);
                    }
                } else {
                    clearConfirmButton.setVisibility(View.GONE);
                    submitButton.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_clean_pwd1:
                // Setting empty text runs the watcher, which hides this clear button and disables
                // submit.
                oldPwdInput.setText("");
                break;
            case R.id.iv_clean_pwd2:
                newPwdInput.setText("");
                break;
            case R.id.iv_clean_pwd3:
                confirmPwdInput.setText("");
                break;
            case R.id.tv_to_update:
                submitPassword();
                break;
            default:
                break;
        }
    }

    /**
     * The checks run in a fixed order, and the first failure shows its toast and stops. For
     * example, new "abc12" with a matching confirmation stops at the length check. New "abc123"
     * with confirmation "abc124" stops at the mismatch check.
     */
    public void submitPassword() {

        final String oldPwd = oldPwdInput.getText().toString();
        final String newPwd = newPwdInput.getText().toString();
        final String pwd_match = confirmPwdInput.getText().toString();

        // Submit is already disabled while any field is empty, so this check repeats the watchers'
        // rule.
        if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(pwd_match)) {
            ToastUtils2.show2("密码不能为空");
            return;
        }

        if (newPwd.length() < 6) {
            ToastUtils2.show2("密码长度不能小于6位");
            return;
        }

        if (!newPwd.equals(pwd_match)) {
            ToastUtils2.show2("两次密码输入不一致");
            return;
        }

        if (oldPwd.equals(newPwd)) {
            ToastUtils2.show2("新密码不可与原密码重复");
            return;
        }

        // When validatePassword rejects the password, this method shows no toast of its own.
        if (!InputValidator.validatePassword(newPwd)) {
            return;
        }

        new AsyncLoadTask(activity) {
            @Override
            protected Object doInBackground() {
                // The current uid is sent together with both passwords, and the call's result
                // decides whether a logout follows.
                return UserDataManager.getInstance().bindAccount(UserSession.getUid(), oldPwd, newPwd);
            }

            @Override
            protected void onResult(View view, Object result) {
                // doInBackground returns bindAccount's result, which is cast back to Boolean here.
                boolean isSuccess = (Boolean) result;
                // On false nothing is shown here and the form stays as it is. On success both the
                // Lorrolor session and the app session end, and "showPwd" is passed to
                // AppRouter.logout.
                if (isSuccess) {
                    ToastUtils2.show2("新密码已生效，请重新登录");
                    Lorrolor.getInstance().logout();
                    AppRouter.logout(activity, "showPwd");
                }
            }
        };
    }
}
