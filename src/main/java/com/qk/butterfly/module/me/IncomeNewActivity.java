/*
 * Shows the user's two income balances and routes to conversion, withdrawal and an income-detail
 * web page. initData wires the buttons once and hides the second section unless the cached profile
 * has room_type 1. onResume rewrites both balances from that same cached profile each time the
 * page comes back into view, so after returning from another screen they show whatever the profile
 * holds at that moment.
 */
package com.qk.butterfly.module.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qk.butterfly.R;
import com.qk.butterfly.view.activity.MyActivity;

import unnamed.PromptDialog;
import unnamed.UserSession;
import unnamed.RemoteApi;
import unnamed.UserDataManager;
import unnamed.WebLauncher;

public class IncomeNewActivity extends MyActivity {
    private TextView myNumberView, tingNumberView;
    private View tingBottomView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPage(R.layout.activity_income_new);
    }

    @Override
    public void initData() {
        showTitleMessage("我的收益");
        tingBottomView = findViewById(R.id.v_ting_bottom);
        myNumberView = (TextView) findViewById(R.id.tv_my_number);
        tingNumberView = (TextView) findViewById(R.id.tv_ting_number);

        if (UserDataManager.meInfo != null && UserDataManager.meInfo.room_type == 1) {
            tingBottomView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the view's space in the layout.
            tingBottomView.setVisibility(View.INVISIBLE);
        }

        //金币兑换
        this.findViewById(R.id.tv_my_covert).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this section sends the "gold" extra; the ting section opens the same screen
                // without it.
                startActivity(new Intent(activity, GoldCovertActivity.class).putExtra("gold", "gold"));
            }
        });
        //现金提现
        this.findViewById(R.id.tv_my_cash_point).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Withdrawal requires UserSession.pushEnabledFlag to be exactly 1. Any other value
                // shows a prompt that leads to AuthActivity instead.
                if (UserSession.pushEnabledFlag == 1) {
                    // mSdkType "0" marks the first section; the ting section sends "1" to the same
                    // screen.
                    startActivity(new Intent(activity, IncomeApplyActivity.class).putExtra("mSdkType", "0"));
                } else {
                    new PromptDialog(activity, true, "提示", "实名认证后才能提现哦", "实名认证", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.openActivity(AuthActivity.class);
                        }
                    }, true).show();
                }
            }
        });
        //金币兑换
        this.findViewById(R.id.tv_ting_covert).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, GoldCovertActivity.class));
            }
        });
        //现金提现
        this.findViewById(R.id.tv_ting_cash_point).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserSession.pushEnabledFlag == 1) {
                    startActivity(new Intent(activity, IncomeApplyActivity.class).putExtra("mSdkType", "1"));
                } else {
                    new PromptDialog(activity, true, "提示", "实名认证后才能提现哦", "实名认证", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.openActivity(AuthActivity.class);
                        }
                    }, true).show();
                }
            }
        });
        //收益明细
        this.findViewById(R.id.v_money_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail page path is resolved through RemoteApi.apiUrl and opened with the
                // title 收益明细.
                WebLauncher.getInstance().openUrlWithTitle(activity, RemoteApi.apiUrl("app/butterfly_h5/gain_detail.html"), "收益明细");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no cached profile, the balance views keep whatever text they already have.
        if (UserDataManager.meInfo != null) {
            // Concatenating with a string gives setText text; a bare int would go to setText(int),
            // which treats it as a resource id.
            myNumberView.setText(UserDataManager.meInfo.point + "");
            tingNumberView.setText(UserDataManager.meInfo.lobby_ponit + "");
        }
    }
}
