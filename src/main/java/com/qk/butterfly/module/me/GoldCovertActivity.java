/*
 * Converts points into gold, drawing on either the user's personal balance (meInfo.point) or the
 * lobby balance (meInfo.lobby_ponit), depending on whether the intent carries a "gold" extra.
 * checkIntent records that extra, and initData fills the balance and gold labels. initData also
 * attaches a watcher that keeps the typed amount from exceeding the displayed balance. commitGold
 * validates the amount, then runs convertGold on an AsyncLoadTask (type 0 for the personal
 * balance, 1 for the lobby balance) and refreshes the labels from UserDataManager.meInfo.
 * setAllPoint fills in the largest multiple of ten the balance allows, and the top-right button
 * opens the record page matching the balance.
 */
package com.qk.butterfly.module.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qk.butterfly.R;
import com.qk.butterfly.view.activity.MyActivity;

import unnamed.RemoteApi;
import unnamed.UserSession;
import unnamed.AsyncLoadTask;
import unnamed.UserDataManager;
import unnamed.WebLauncher;
import unnamed.ToastUtils2;

public class GoldCovertActivity extends MyActivity {

    /**
     * Null when the intent has no "gold" extra; every branch in this class tests only null versus
     * non-null, never the value, to pick the personal or the lobby balance.
     */
    private String source = null;
    private EditText goldInput;
    private TextView pointNumber;
    private TextView commitButton;
    private TextView goldNumber;

    @Override
    public boolean checkIntent(Intent intent) {
        // Only the presence of the extra matters, and the method returns true whatever the intent
        // holds.
        source = intent.getStringExtra("gold");
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPage(R.layout.activity_gold_covert);
    }

    @Override
    public void initData() {
        setTitle("金币兑换", "兑换记录");
        goldInput = (EditText) findViewById(R.id.et_gold);
        pointNumber = (TextView) findViewById(R.id.tv_point_number);
        goldNumber = (TextView) findViewById(R.id.tv_gold_number);
        commitButton = (TextView) findViewById(R.id.tv_commit);

        // If meInfo is not loaded, the balance label stays empty; the watcher treats that as
        // nothing to check and disables the commit button.
        if (UserDataManager.meInfo != null) {
            if (source != null) {
                pointNumber.setText(UserDataManager.meInfo.point + "");
            } else {
                pointNumber.setText(UserDataManager.meInfo.lobby_ponit + "");
            }
            // The gold label shows UserSession.loginMode and is refreshed from the same field
            // after each successful conversion.
            goldNumber.setText(UserSession.loginMode + "");
        }
        goldInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The limit is read back from the balance label's own text, so it is whatever
                // number is on screen. If either field is empty, commit is disabled.
                if (!TextUtils.isEmpty(goldInput.getText().toString()) && !TextUtils.isEmpty(pointNumber.getText().toString())) {
                    int pointAll = Integer.parseInt(pointNumber.getText().toString());
                    int g = Integer.parseInt(goldInput.getText().toString());
                    // Typing 0 clears the field; that setText fires this watcher again with empty
                    // text, which disables commit.
                    if (g == 0) {
                        goldInput.setText("");
                    } else if (pointAll != 0 && g < pointAll) {
                        if (g % 10 != 0) {
                            commitButton.setEnabled(true);
                        } else {
                            commitButton.setEnabled(true);
                        }
                    } else if (g > pointAll) {
                        ToastUtils2.show2("兑换积分不能大于你的积分总额");
                        goldInput.setText(s.toString().substring(0, s.toString().length() - 1));
                        goldInput.setSelection(goldInput.getText().length());
                        if (!TextUtils.isEmpty(goldInput.getText().toString())) {
                            if (Integer.parseInt(goldInput.getText().toString()) % 10 == 0) {
                                commitButton.setEnabled(true);
                            } else {
                                commitButton.setEnabled(true);
                            }
                        }
                    } else {
                        // The amount equals the balance, so it can be committed in full.
                        if (g == pointAll) {
                            if (g % 10 == 0) {
                                commitButton.setEnabled(true);
                            } else {
                                commitButton.setEnabled(true);
                            }
                        } else {
                            commitButton.setEnabled(true);
                        }
                    }
                } else {
                    commitButton.setEnabled(false);
                }
            }
        });
    }

    public void commitGold(View view) {
        // An empty field skips both checks. A filled one must be a multiple of ten and no more
        // than the displayed balance: 35 is rejected for not being a multiple of ten, and 120
        // against a balance of 100 is rejected as too large.
        if (!TextUtils.isEmpty(goldInput.getText().toString())) {
            int gold = Integer.parseInt(goldInput.getText().toString());
            if (gold % 10 != 0) {
                ToastUtils2.show2("兑换积分值请输入10的整数倍");
                return;
            } else if (gold > Integer.parseInt(pointNumber.getText().toString())) {
                ToastUtils2.show2("兑换积分不能大于你的积分总额");
                return;
            }
        }

        // The progress message is closed both in onResult and in onBeforeShow.
        showProgressMessage("兑换中...");
        new AsyncLoadTask(activity) {
            @Override
            public Object doInBackground() {
                // The amount is parsed again from goldInput inside the task. The first argument
                // selects the balance: 0 when the "gold" extra was given, 1 otherwise.
                if (source != null) {
                    return UserDataManager.getInstance().convertGold(0, Long.parseLong(goldInput.getText().toString()));
                } else {
                    return UserDataManager.getInstance().convertGold(1, Long.parseLong(goldInput.getText().toString()));
                }
            }

            @Override
            public void onResult(View targetViewInTask, Object result) {
                // The labels are refreshed from UserDataManager.meInfo and UserSession rather than
                // from the returned result object.
                if (source != null) {
                    pointNumber.setText(UserDataManager.meInfo.point + "");
                } else {
                    pointNumber.setText(UserDataManager.meInfo.lobby_ponit + "");
                }
                goldNumber.setText(UserSession.loginMode + "");
                ToastUtils2.show2("兑换成功");
                dismissProgress();
            }

            @Override
            public void onBeforeShow(View target) {
                dismissProgress();
            }
        };
    }

    public void setAllPoint(View view) {
        // Fills the input with the balance rounded down to a multiple of ten. Example: 127 becomes
        // 120, while 130 stays 130. A balance of 0 and a balance from 1 to 9 each get their own
        // toast and leave the input unchanged.
        if (TextUtils.isEmpty(pointNumber.getText().toString())) {
            return;
        }
        int pointAll = Integer.parseInt(pointNumber.getText().toString());
        if (pointAll != 0) {
            if (pointAll < 10) {
                ToastUtils2.show2("账户积分小于10积分不可兑换");
                return;
            }
            commitButton.setEnabled(true);
            if(pointAll%10 != 0){
                // Setting the text also runs the watcher, which accepts the value because it never
                // exceeds the balance.
                goldInput.setText((pointAll - pointAll % 10) + "");
            }else{
                goldInput.setText(pointAll + "");
            }
        } else {
            ToastUtils2.show2("当前没有可以兑换的积分");
        }
    }

    @Override
    public void onClickTopRight(View view) {
        // The record page matches the balance in use: the personal gold exchange page when source
        // is set, the lobby page otherwise.
        if (source != null) {
            WebLauncher.getInstance().openUrlWithTitle(activity, RemoteApi.apiUrl("app/butterfly_h5/gold_exchange.html"), "金币兑换记录");
        } else {
            WebLauncher.getInstance().openUrlWithTitle(activity, RemoteApi.apiUrl("app/butterfly_h5/hall_gold_exchange.html"), "金币兑换记录");
        }
    }
}
