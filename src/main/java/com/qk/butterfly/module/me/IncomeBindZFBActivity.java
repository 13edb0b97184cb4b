/*
 * Lets the user enter or change a payout account number and holder name, then submits them and
 * hands them back to the caller. The extras read in checkIntent decide in initListeners whether
 * the fields start prefilled and locked. After that, whether the account field is enabled acts as
 * the mode switch in onClickBind: an enabled field submits after a confirmation dialog, a disabled
 * one starts face verification. A successful verification result in onActivityResult unlocks the
 * fields, so the next tap submits.
 */
package com.qk.butterfly.module.me;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qk.butterfly.R;
import com.qk.butterfly.view.activity.MyActivity;

import unnamed.AppRouter;
import unnamed.Constants;
import unnamed.FaceVerifyCallback;
import unnamed.PromptDialog;
import unnamed.TaskRunner;
import unnamed.ToastUtils2;
import unnamed.UserDataManager;
import unnamed.ClipboardHelper;

public class IncomeBindZFBActivity extends MyActivity {
    private EditText accountEdit, nameEdit;
    private TextView bindView, pointView;
    /**
     * Prefill values taken from the launching intent. Any of them is null when its extra is
     * absent, and initListeners then treats the account as not yet bound.
     */
    private String bindAccount, bindName, bindState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPage(R.layout.activity_income_bind_zfb);
    }

    @Override
    public boolean checkIntent(Intent intent) {
        bindAccount = intent.getStringExtra("account");
        bindName = intent.getStringExtra("name");
        bindState = intent.getStringExtra("state");
        // Always accepts the intent, so a launch without extras opens the empty bind form.
        return true;
    }

    @Override
    public void initData() {
        accountEdit = (EditText) findViewById(R.id.et_account);
        nameEdit = (EditText) findViewById(R.id.et_name);
        bindView = (TextView) findViewById(R.id.tv_bind);
        pointView = (TextView) findViewById(R.id.tv_point);
    }

    @Override
    public void initListeners() {
        // Needs checkIntent and initData to have run first, since it reads both the extras and the
        // found views. Account and name must both be non-empty to count as an existing binding; an
        // account with no name falls to the bind branch.
        if (!TextUtils.isEmpty(bindAccount) && !TextUtils.isEmpty(bindName)) {
            accountEdit.setText(bindAccount);
            // Locking the fields makes onClickBind send the tap to face verification instead of
            // submitting.
            accountEdit.setEnabled(false);
            nameEdit.setText(bindName);
            nameEdit.setEnabled(false);
            bindView.setText("修改支付宝");
            showTitleMessage("修改支付宝");
            // State "2" reopens the fields without verification, so a rejected binding can be
            // corrected and submitted directly. Any other state, including null, keeps the fields
            // locked.
            if ("2".equals(bindState)) {
                pointView.setText("支付宝信息有误，请修改；支付宝信息需与实名认证信息一致");
                pointView.setTextColor(Color.parseColor("#F23355"));
                accountEdit.setEnabled(true);
                nameEdit.setEnabled(true);
            } else {
                pointView.setText("支付宝每月可修改一次，需与实名认证信息一致");
            }
        } else {
            // With no existing binding, the fields keep whatever enabled state the layout gives
            // them.
            bindView.setText("绑定支付宝");
            showTitleMessage("绑定支付宝");
            pointView.setText("绑定支付宝需与实名认证信息一致");
        }
    }

    public void onClickBind(View v) {
        // The enabled flag of the account field is the only mode switch here: enabled submits,
        // disabled asks for face verification first.
        if (accountEdit.isEnabled()) {
            final String accountText = accountEdit.getText().toString();
            if (TextUtils.isEmpty(accountText)) {
                ToastUtils2.show2("请输入支付宝账号");
                return;
            }
            final String nameText = nameEdit.getText().toString();
            if (TextUtils.isEmpty(nameText)) {
                ToastUtils2.show2("请输入支付宝姓名");
                return;
            }
            new PromptDialog(activity, true, "请确认信息", "账号：" + accountText + " \n姓名：" + nameText, "修改", "确认", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showProgressMessage("提交中...");
                    TaskRunner.executeTimed(new Runnable() {
                        @Override
                        public void run() {
                            // Runs inside the task handed to TaskRunner.executeTimed. The view
                            // work and finish are posted with runOnUiThread so they happen on the
                            // UI thread, whichever thread this runs on.
                            if (UserDataManager.getInstance().requestSimpleAction(accountText, nameText, true)) {
                                ToastUtils2.show2("绑定成功");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissProgress();
                                        Intent intent = new Intent();
                                        // The caller receives the submitted account and name
                                        // together with RESULT_OK.
                                        intent.putExtra("account", accountText);
                                        intent.putExtra("name", nameText);
                                        setResult(Activity.RESULT_OK, intent);
                                        finish();
                                    }
                                });
                            } else {
                                // On failure only the progress is dismissed, so the page stays
                                // open with the entered values and the user can retry.
                                dismissProgressWithMinDelay();
                            }
                        }
                    });
                }
            }, true).show();
        } else {
            AppRouter.startFaceVerify(activity);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 with RESULT_OK is passed on. Any other result, including a
        // cancelled verification, leaves the fields locked.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            AppRouter.handleFaceVerifyResult(activity, data, false, new FaceVerifyCallback() {
                @Override
                public void onResult(boolean success) {
                    if (success) {
                        ToastUtils2.show2("认证成功");
                        // Unlocking both fields flips onClickBind to the submit path, and the
                        // button label changes to match.
                        accountEdit.setEnabled(true);
                        nameEdit.setEnabled(true);
                        bindView.setText("确认");
                        ClipboardHelper.showKeyboard(accountEdit);
                        // Puts the cursor after the last character of the prefilled account text.
                        accountEdit.setSelection(accountEdit.length());
                    } else {
                        ToastUtils2.show2("认证失败，请重试");
                    }
                }
            });
        }
    }
}
