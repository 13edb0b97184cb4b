/*
 * Shows either the user's own point income or, when started with BOSS_INCOME_EXTRA, the
 * lobby-owner income, read from UserDataManager.meInfo.point or lobby_ponit respectively.
 * isMyIncome is set in initData and decides the title button, the balance refreshed in onResume,
 * and the extras passed to GoldCovertActivity and IncomeApplyActivity. On the own-income page, an
 * alipay_status of 2 raises a dialog that opens IncomeBindZFBActivity with request code 1.
 * onActivityResult then writes the returned account and name back into meInfo.
 */
package com.qk.butterfly.module.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qk.butterfly.R;
import com.qk.butterfly.view.activity.MyActivity;

import unnamed.RemoteApi;
import unnamed.UserSession;
import unnamed.UserDataManager;
import unnamed.WebLauncher;
import unnamed.PromptDialog;

public class IncomeActivity extends MyActivity {

    /**
     * Only a non-null value is checked; this class sets it to "income" when it opens the lobby
     * page from its own top-right button.
     */
    public static String BOSS_INCOME_EXTRA = "BOSS_INCOME";

    private RelativeLayout incomeLayout;
    private TextView incomeNumber;
    /**
     * True on the own-income page, false on the lobby-owner page.
     */
    public boolean isMyIncome;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPage(R.layout.activity_income);
    }

    @Override
    public void initData() {
        incomeLayout = (RelativeLayout) findViewById(R.id.v_income);
        incomeNumber = (TextView) findViewById(R.id.tv_income_number);

        // A non-null extra selects the lobby-owner view, with its own background and the lobby
        // balance.
        if (getIntent() != null && getIntent().getStringExtra(BOSS_INCOME_EXTRA) != null) {
            setTitle("厅主收益", "明细");
            isMyIncome = false;
            incomeLayout.setBackgroundResource(R.drawable.bg_boss_income);
            if(UserDataManager.meInfo != null){
                incomeNumber.setText(UserDataManager.meInfo.lobby_ponit+"");
            }
        } else {
            // The top-right label "厅主收益" appears only when meInfo.room_type is 1; otherwise it is
            // an empty string. Without meInfo, only the title is shown.
            if (UserDataManager.meInfo != null)
                setTitle("我的收益", UserDataManager.meInfo.room_type == 1 ? "厅主收益" : "");
            else showTitleMessage("我的收益");
            isMyIncome = true;
            if (UserDataManager.meInfo != null) {
                incomeNumber.setText(UserDataManager.meInfo.point + "");
                // Status 2 means the Alipay details were rejected. The dialog passes the stored
                // account and name together with state "2" to the bind screen.
                if (UserDataManager.meInfo.alipay_status == 2) {
                    new PromptDialog(activity, true, true, "", "支付宝信息有误，请修改，提现积分已退还至你的积分", "确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivityForResult(new Intent(activity, IncomeBindZFBActivity.class).putExtra("account",UserDataManager.meInfo.alipay).putExtra("name",UserDataManager.meInfo.aliname).putExtra("state","2"), 1);
                        }
                    }, false).show();
                }
            }

        }
    }

    @Override
    public void onClickTopRight(View view) {
        if (isMyIncome) {//跳到我的厅主收益
            // Reopens this class with the extra, so the own-income page leads to the lobby-owner
            // page.
            startActivity(new Intent(activity, IncomeActivity.class).putExtra(BOSS_INCOME_EXTRA, "income"));
        } else {//跳到收益明细
            WebLauncher.getInstance().openUrlWithTitle(activity, RemoteApi.apiUrl("app/butterfly_h5/gain_detail.html"), "收益明细");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads meInfo on every resume, so a balance changed by a conversion or withdrawal is
        // shown on return.
        if (isMyIncome) {
            if (UserDataManager.meInfo != null) {
                incomeNumber.setText(UserDataManager.meInfo.point + "");
            }
        } else {
            if (UserDataManager.meInfo != null) {
                incomeNumber.setText(UserDataManager.meInfo.lobby_ponit + "");
            }
        }
    }

    public void goldCovert(View view) {
        if (isMyIncome) {
            // GoldCovertActivity checks only whether "gold" is present: with it, it converts
            // personal points; without it, lobby points.
            startActivity(new Intent(activity, GoldCovertActivity.class).putExtra("gold", "gold"));
        } else {
            startActivity(new Intent(activity, GoldCovertActivity.class));
        }
    }

    public void cashPoint(View view) {
        // Withdrawing requires UserSession.pushEnabledFlag to be 1. Otherwise the dialog leads to
        // AuthActivity instead.
        if (UserSession.pushEnabledFlag == 1) {
            if (isMyIncome) {
                // IncomeApplyActivity parses mSdkType into its sdkType: "0" for personal points,
                // "1" for lobby points.
                startActivity(new Intent(activity, IncomeApplyActivity.class).putExtra("mSdkType", "0"));
            } else {
                startActivity(new Intent(activity, IncomeApplyActivity.class).putExtra("mSdkType", "1"));
            }
        } else {
            new PromptDialog(activity, true, "提示", "实名认证后才能提现哦", "实名认证", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.openActivity(AuthActivity.class);
                }
            }, true).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) return;
        // Request code 1 matches the bind screen opened from the alipay_status dialog. meInfo is
        // marked bound (status 1) only when both the account and the name come back non-empty.
        if (requestCode == 1) {
            String account = data.getStringExtra("account");
            String name = data.getStringExtra("name");
            if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(name)) {
                UserDataManager.meInfo.alipay_status = 1;
                UserDataManager.meInfo.alipay = account;
                UserDataManager.meInfo.aliname = name;
            }
        }
    }
}
