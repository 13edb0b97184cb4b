/*
 * Lists gold-coin recharge packages, takes payment through OrderPayHelper and updates the shown
 * gold balance after a successful payment. Tapping a package opens a reusable dialog with two pay
 * options, each passing a pay type, 1 or 2, to createOrder. OrderPayHelper reports back through
 * onPayResult: result 1 reloads the charge list to refresh the balance, result 0 records a failure
 * event and can show a hotline prompt.
 */
package com.qk.butterfly.module.me;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qk.butterfly.R;
import com.qk.butterfly.gson.PayChargeListInfo;
import com.qk.butterfly.main.adapter.recyclerview.XRecyclerView;
import com.qk.butterfly.view.activity.MyActivity;

import unnamed.AsyncLoadTask;
import unnamed.ChargeListAdapter;
import unnamed.EventTracker;
import unnamed.HeaderFooterAdapter;
import unnamed.LayoutManagerHelper;
import unnamed.OrderPayHelper;
import unnamed.PayCallback;
import unnamed.PromptDialog;
import unnamed.UserDataManager;
import unnamed.UserSession;
import unnamed.WechatApi;

public class ChargeActivity extends MyActivity implements PayCallback {
    private XRecyclerView goldList;
    private TextView goldText;
    private ChargeListAdapter goldAdapter;
    /**
     * onPayResult shows the hotline prompt only when this value is 1000 or more.
     */
    private int rechargeFailCount;
    private Dialog payDialog;
    private UserDataManager userService = UserDataManager.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initPage(R.layout.acyivity_charge);
        // Registers this activity with WechatApi as soon as the page is set up.
        WechatApi.register(this);
    }

    @Override
    public void initData() {
        this.showTitleMessage("金币充值");
        this.goldText = (TextView) this.findViewById(R.id.tv_gold_text);
        this.goldList = (XRecyclerView) this.findViewById(R.id.rcv_gold_list);
        LayoutManagerHelper.setLinearLayoutManager(this.activity, this.goldList, true);
        this.goldAdapter = new ChargeListAdapter(this.activity);
        this.goldList.setPullRefreshEnabled(false);
        this.goldList.setLoadingMoreEnabled(false);
        this.goldList.setAdapter(this.goldAdapter);
        this.goldAdapter.setOnItemClickListener(new HeaderFooterAdapter.OnItemClickListener<PayChargeListInfo.PayListItemClass>() {
            @Override
            public void onItemClick(View view, PayChargeListInfo.PayListItemClass item, int position) {
                ChargeActivity.this.showPayDialog(item);
            }
        });
    }

    @Override
    public void initListeners() {
        // Starts the first load of the charge list; loadData fetches it and onDataLoaded shows the
        // balance and the packages.
        this.loadAsync((View)null);
    }

    @Override
    public Object loadData() {
        return this.userService.getPayChargeList();
    }

    @Override
    public void onDataLoaded(Object data) {
        // Assumes the loaded data is a PayChargeListInfo; the cast fails on any other type.
        PayChargeListInfo info = (PayChargeListInfo)data;
        this.goldText.setText("" + info.gold);
        this.goldAdapter.setData(info.list);
    }

    /**
     * Each call records a click event before the dialog is shown.
     */
    private void showPayDialog(final PayChargeListInfo.PayListItemClass payInfo) {
        EventTracker.trackEvent("recharge_recharge_page_click_recharge");
        // The dialog and its cancel button are set up only once and reused on later taps.
        if(this.payDialog == null) {
            this.payDialog = new Dialog(this, R.style.DialogTheme);
            this.payDialog.setCanceledOnTouchOutside(true);
            this.payDialog.getWindow().setContentView(R.layout.dialog_pay_menu);
            // -1 is MATCH_PARENT, so the dialog window fills the screen in both directions.
            this.payDialog.getWindow().setLayout(-1, -1);
            this.payDialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ChargeActivity.this.payDialog.cancel();
                }
            });
        }

        // The pay option listeners are set again on every call so that they capture the package
        // just tapped, not the first one.
        this.payDialog.findViewById(R.id.v_zfb).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ChargeActivity.this.payDialog.cancel();
                ChargeActivity.this.pay(payInfo, 1);
            }
        });
        this.payDialog.findViewById(R.id.v_wxzf).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ChargeActivity.this.payDialog.cancel();
                ChargeActivity.this.pay(payInfo, 2);
            }
        });
        this.payDialog.show();
    }

    /**
     * Passes this activity as the PayCallback, so the outcome arrives in onPayResult.
     */
    private void pay(PayChargeListInfo.PayListItemClass payInfo, int pay) {
        OrderPayHelper.getInstance().createOrder(this.activity, pay, this, UserSession.getUid(), 0, payInfo.id);
    }

    /**
     * The progress message is dismissed first whatever the result; values other than 0 and 1 do
     * nothing else.
     */
    @Override
    public void onPayResult(int result) {
        this.dismissProgress();
        // On success the whole charge list is fetched again, but only its gold value is used, to
        // refresh the balance.
        if(result == 1) {
            EventTracker.trackEventWithPair("recharge_recharge_pagere_return_result", "result", "充值成功");
            this.showProgressMessage("正在更新，请稍候...");
            new AsyncLoadTask(this.activity) {
                @Override
                public Object doInBackground() {
                    return ChargeActivity.this.userService.getPayChargeList();
                }

                @Override
                public void onResult(View convertView, Object result) {
                    PayChargeListInfo info = (PayChargeListInfo)result;
                    ChargeActivity.this.goldText.setText("" + info.gold);
                    ChargeActivity.this.dismissProgress();
                }
            };
        } else if(result == 0) {
            EventTracker.trackEventWithPair("recharge_recharge_pagere_return_result", "result", "充值失败");
            if(this.rechargeFailCount >= 1000) {
                // Posted with runOnUiThread so that the prompt dialog is built on the main thread.
                this.runOnUiThread(new Runnable() {
                    public void run() {
                        (new PromptDialog(ChargeActivity.this.activity, false, true, "充值遇到问题？", "尊敬的用户，您好。\n　　如果您在充值过程中遇到限额等无法充值的问题，请联系我们的VIP充值热线。", "拨打热线", new View.OnClickListener() {
                            public void onClick(View v) {
                                ChargeActivity.this.onClickHotline((View)null);
                            }
                        }, true)).setContentGravity(3).show();
                    }
                });
            }
        }

    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call.
     */
    public void onClickHotline(View v) {
        Intent intent = new Intent("android.intent.action.DIAL");
        intent.setData(Uri.parse("tel:10000000000"));
        this.startActivity(intent);
    }
}
