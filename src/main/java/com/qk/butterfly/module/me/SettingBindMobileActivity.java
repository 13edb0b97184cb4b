/*
 * Shows the mobile number currently bound to the account and lets the user start rebinding it.
 * checkIntent stores the value of the "number" extra in mobileNumber, and initViews prints it into
 * the label, so the label depends on checkIntent having run first. The change button opens
 * PhoneLoginActivity flagged for phone binding and closes this screen.
 */
package com.qk.butterfly.module.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qk.butterfly.R;
import com.qk.butterfly.module.login.PhoneLoginActivity;
import com.qk.butterfly.view.activity.MyActivity;

/**
 * Activity: 设置 - 绑定手机；
 */

public class SettingBindMobileActivity extends MyActivity {
    private TextView bindTextView;              // 绑定手机号；

    /** -----------------------------------------------
     *  功能：初始化；
     */
    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentLayout(R.layout.activity_setting_bind_mobile);
    }

    /// 读取参数；
    @Override
    public boolean checkIntent(Intent intent) {
        mobileNumber = getIntent().getStringExtra(EXTRA_NUMBER);
        return true;
    }

    /// 初始化布局；
    @Override
    public void initViews() {
        showTitleMessage("更绑手机");

        bindTextView = (TextView)findViewById(R.id.tv_bind);
        bindTextView.setText("绑定手机号：" + mobileNumber);
    }

    /** -----------------------------------------------
     *  功能：换绑手机；
     */
    public void onClickChangeMobile(View view) {
        startActivity(new Intent(activity, PhoneLoginActivity.class)
                .putExtra(PhoneLoginActivity.bindPhoneExtra, "PHONE"));
        // Finishing removes this screen from the back stack, so backing out of the login flow does
        // not return to the old number.
        finish();

    }

    private String mobileNumber;
    private static final String EXTRA_NUMBER = "number";
}
