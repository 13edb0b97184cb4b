/*
 * Withdraws points as money, from either the personal balance (sdkType 0) or the lobby-owner
 * balance (sdkType 1), chosen by the "mSdkType" string extra. initListeners loads ApplyInfo for
 * that sdkType and preselects the first amount. It also fills in the balance and the Alipay
 * binding state. Item taps move the selection, which is kept in selectedId, selectedMoney and
 * selectedPoint. The commit button sits in a header view attached as the list footer and is
 * enabled only while the agreement icon is selected. It checks the balance and binding, asks for
 * confirmation, then calls convertPoint. Binding edits go through IncomeBindZFBActivity with
 * request code 1 and are written back to both the screen and meInfo.
 */
package com.qk.butterfly.module.me;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qk.butterfly.R;
import com.qk.butterfly.gson.ApplyInfo;
import com.qk.butterfly.gson.GoldCovertInfo;
import com.qk.butterfly.main.adapter.recyclerview.XRecyclerView;
import com.qk.butterfly.view.activity.MyActivity;

import java.util.List;

import unnamed.RemoteApi;
import unnamed.HeaderFooterAdapter;
import unnamed.LayoutManagerHelper;
import unnamed.AsyncLoadTask;
import unnamed.AsyncRefreshTask;
import unnamed.UserDataManager;
import unnamed.ApplyAdapter;
import unnamed.WebLauncher;
import unnamed.PayHelper;
import unnamed.ToastUtils2;
import unnamed.PromptDialog;

public class IncomeApplyActivity extends MyActivity {

    /**
     * 0 for personal points, 1 for lobby-owner points. It picks the titles, the data loaded, the
     * conversion and the record page.
     */
    private int sdkType;
    private XRecyclerView recyclerView;
    private View headView;
    private TextView commitView;
    private ImageView zfbIcon;
    private TextView accountText;
    private TextView nameText;
    private UserDataManager dataManager = UserDataManager.getInstance();
    private ApplyAdapter adapter;
    public List<ApplyInfo.ApplyItemClass> applyItems;
    private TextView pointNumber;
    private View agreeMoneyView;
    private ImageView agreeIcon;
    public String alipayAccount;
    public String realName;
    /**
     * selectedId, selectedMoney and selectedPoint are set together, both when data loads and on
     * each item tap. selectedId is sent to convertPoint, and selectedPoint is compared against the
     * balance.
     */
    private long selectedId;
    private TextView pointLabel;
    private View titleView;
    /**
     * The item's money divided by 100, shown after the yuan sign in the confirmation dialog.
     */
    private String selectedMoney;
    /**
     * Taken from ApplyInfo.popu_msg and shown as the confirmation dialog's description; an empty
     * value shows nothing.
     */
    private String popupMessage;
    private int selectedPoint;

    @Override
    public boolean checkIntent(Intent intent) {
        // IncomeActivity passes "0" for personal points and "1" for lobby points.
        sdkType = Integer.parseInt(intent.getStringExtra("mSdkType"));
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPage(R.layout.activity_income_apply);
    }

    @Override
    public void initData() {
        pointLabel = (TextView) findViewById(R.id.tv_text);
        if (sdkType == 0) {
            setTitle("积分提现", "提现记录");
            pointLabel.setText("积分余额: ");
        } else {
            setTitle("厅主提现", "提现记录");
            pointLabel.setText("厅主积分: ");
        }

        // Inflated without a parent. It holds the commit button, the agreement toggle and the
        // rules link, and joins the list as a footer only once loaded data has items.
        headView = LayoutInflater.from(activity).inflate(R.layout.view_apply_head, null);

        recyclerView = (XRecyclerView) findViewById(R.id.rcv_apply);
        commitView = (TextView) headView.findViewById(R.id.tv_commit);
        accountText = (TextView) findViewById(R.id.tv_account);
        zfbIcon = (ImageView) findViewById(R.id.iv_zfb);

        nameText = (TextView) findViewById(R.id.tv_name);
        pointNumber = (TextView) findViewById(R.id.tv_point_number);
        titleView = findViewById(R.id.v_income_title);
        agreeMoneyView = headView.findViewById(R.id.v_agree_money);
        agreeIcon = (ImageView) headView.findViewById(R.id.iv_agree);
        // Commit starts disabled and follows the agreement toggle from here on.
        agreeIcon.setSelected(false);
        commitView.setEnabled(agreeIcon.isSelected());

        // Pull-to-refresh and load-more are off because the list is filled once, in initListeners.
        LayoutManagerHelper.setLinearLayoutManager(activity, recyclerView, true);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setPullRefreshEnabled(false);

        adapter = new ApplyAdapter(activity);
        recyclerView.setAdapter(adapter);

        agreeMoneyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreeIcon.setSelected(!agreeIcon.isSelected());
                commitView.setEnabled(agreeIcon.isSelected());
            }
        });

        headView.findViewById(R.id.v_user_rule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //提现规则
                WebLauncher.getInstance().openUrlWithTitle(activity, RemoteApi.resourceUrl("app/butterfly_h5/withdraw_xieyi.html"), "提现规则");
            }
        });

        commitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty balance label counts as 0. Example: choosing an amount worth 1000
                // points against a balance of 800 shows a toast and stops.
                int myPoint = Integer.parseInt(TextUtils.isEmpty(pointNumber.getText().toString()) ? "0" : pointNumber.getText().toString());
                if(selectedPoint > myPoint){
                    ToastUtils2.show2("对不起，积分不足够兑现选择的金额");
                    return;
                }

                // An empty name label means neither bound status was reported, so the user is sent
                // to bind first.
                if (TextUtils.isEmpty(nameText.getText().toString())) {
                    new PromptDialog(activity, true, "提示", "请先绑定支付宝", "确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickToApply(null);
                        }
                    }, true).show();
                } else {
                    // The name label holds "2" as a hidden marker for rejected Alipay details; the
                    // dialog leads to the bind screen again.
                    if("2".equals(nameText.getText().toString())){
                        new PromptDialog(activity, true, "提示", "支付宝信息有误，请修改", "确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                clickToApply(null);
                            }
                        }, true).show();
                    }else{
                        // The confirm button starts the conversion, and the dialog's description
                        // comes from popupMessage.
                        new PromptDialog(activity, true, true, "确认提现", "¥" + selectedMoney + "元", "确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showProgressMessage("请求中请稍后...");
                                new AsyncLoadTask(activity){
                                    @Override
                                    public Object doInBackground() {
                                        // Converts the selected amount for the current sdkType;
                                        // the result is read as GoldCovertInfo.
                                        return dataManager.convertPoint(sdkType,selectedId);
                                    }

                                    @Override
                                    public void onResult(View targetViewInTask, Object result) {
                                        dismissProgress();
                                        GoldCovertInfo goldCovertInfo = (GoldCovertInfo) result;
                                        // The success dialog shows the server's popu_msg, and
                                        // confirming it closes this screen.
                                        new PromptDialog(activity, false, "提现成功", goldCovertInfo.popu_msg, "确定", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                finish();
                                            }
                                        }, false).show();
                                    }

                                    @Override
                                    public void onBeforeShow(View target) {
                                        dismissProgress();
                                    }
                                };
                            }
                        }, true).setDescription(TextUtils.isEmpty(popupMessage) ? "" : popupMessage).setContentTextSize(22).show();
                    }
                }
            }
        });

        adapter.setOnItemClickListener(new HeaderFooterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object data, int position) {
                // Only the tapped position is marked checked, and the three selection fields are
                // copied from it.
                for (int i = 0; i < applyItems.size(); i++) {
                    if (i == position) {
                        applyItems.get(i).checked = true;
                        selectedId = applyItems.get(i).id;
                        selectedMoney = applyItems.get(i).money/100+"";
                        selectedPoint = applyItems.get(i).point;
                    } else applyItems.get(i).checked = false;
                }
                adapter.notifyDataSetChanged();
            }
        });

        findViewById(R.id.tv_draw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebLauncher.getInstance().openUrlWithTitle(activity, RemoteApi.resourceUrl("app/butterfly_h5/withdraw.html"), "文明公约");
            }
        });

    }

    @Override
    public void initListeners() {
        // The default progress is closed in both onResult and onEmpty.
        showDefaultProgress();

        new AsyncRefreshTask(activity, recyclerView, true) {
            @Override
            public Object doInBackground() {
                return dataManager.getApplyInfo(sdkType);
            }

            @Override
            public void onResult(Object result) {
                titleView.setVisibility(View.VISIBLE);
                ApplyInfo info = (ApplyInfo) result;
                popupMessage = info.popu_msg;
                // With no items, neither the list nor the footer is filled, so the commit button
                // never appears.
                if (info.list != null && info.list.size() > 0) {
                    for (int i = 0; i < info.list.size(); i++) {
                        // The first item is preselected the same way an item tap would select it.
                        if (i == 0) {
                            info.list.get(i).checked = true;
                            selectedId = info.list.get(i).id;
                            selectedMoney = info.list.get(i).money/100+"";
                            selectedPoint = info.list.get(i).point;
                        } else info.list.get(i).checked = false;
                    }
                    applyItems = info.list;
                    adapter.setData(applyItems);
                    adapter.addFooterView(headView);
                }
                // The balance label is parsed back when committing, so it sets the upper limit.
                pointNumber.setText(info.point+"");
                alipayAccount = info.alipay;
                realName = info.real_name;
                // Status 1 shows the bound account and name. Status 2 shows a red error and stores
                // the hidden "2" marker in the name label. Any other status leaves these views
                // untouched.
                if(info.status == 1){
                    accountText.setText("支付宝账号：" + info.alipay);
                    nameText.setText("真实姓名：" + info.real_name);
                    nameText.setVisibility(View.VISIBLE);
                    zfbIcon.setImageResource(R.drawable.ic_blue_zfb);
                }else if(info.status == 2){
                    accountText.setText("支付宝信息有误（点击修改）");
                    accountText.setTextColor(Color.parseColor("#F23355"));
                    nameText.setText("2");
                    nameText.setVisibility(View.GONE);
                    zfbIcon.setImageResource(R.drawable.ic_gray_zfb);
                }
                dismissProgressWithMinDelay();
            }

            @Override
            public void onEmpty() {
                dismissProgressWithMinDelay();
            }
        };
    }

    public void clickToApply(View view) {
        // The current name label text is passed as "state", which is "2" after a rejected binding.
        // The result comes back to onActivityResult with request code 1.
        startActivityForResult(new Intent(this, IncomeBindZFBActivity.class).putExtra("account", alipayAccount).putExtra("name", realName).putExtra("state",nameText.getText().toString()), 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) return;
        if (requestCode == 1) {
            // Both values replace the stored ones even when empty, but the labels and meInfo
            // change only when both are non-empty.
            alipayAccount = data.getStringExtra("account");
            realName = data.getStringExtra("name");
            if (!TextUtils.isEmpty(alipayAccount) && !TextUtils.isEmpty(realName)) {
                // The account is shown masked through PayHelper.maskAccount. Overwriting the name
                // label removes any "2" marker, so the next commit goes straight to the
                // confirmation dialog.
                accountText.setText("支付宝账号：" + PayHelper.maskAccount(alipayAccount));
                nameText.setText("真实姓名：" + realName);
                accountText.setVisibility(View.VISIBLE);
                nameText.setVisibility(View.VISIBLE);

                // The binding is also recorded in meInfo, so IncomeActivity, which reads meInfo,
                // no longer sees status 2.
                UserDataManager.meInfo.alipay_status = 1;
                UserDataManager.meInfo.alipay = alipayAccount;
                UserDataManager.meInfo.aliname = realName;
            }
        }
    }

    @Override
    public void onClickTopRight(View view) {
        // The record page matches sdkType: personal withdrawal records for 0, lobby-owner records
        // otherwise.
        if (sdkType == 0) {//跳到提现记录
            WebLauncher.getInstance().openUrlWithTitle(activity, RemoteApi.apiUrl("app/butterfly_h5/withdraw_record.html"), "提现记录");
        } else {//跳到厅主提现记录
            WebLauncher.getInstance().openUrlWithTitle(activity, RemoteApi.apiUrl("app/butterfly_h5/hall_withdraw_record.html"), "提现记录");
        }
    }
}
