/*
 * Lets the user rewrite the live room notice and send it to the room. The starting text comes from
 * the "content" extra and the sender's role from "role". initData wires a remaining-characters
 * counter, and initListeners then puts the starting text into the field, which fires that counter
 * once. onCommit sends the edited text through LiveRoomManager, choosing the call by role, and on
 * success returns the text to the caller under "content" with RESULT_OK. Leaving with unsaved
 * changes asks first and can go through the same commit.
 */
package com.qk.butterfly.module.live;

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

import unnamed.AsyncLoadTask;
import unnamed.LiveRoomManager;
import unnamed.ToastUtils2;
import unnamed.PromptDialog;

/**
 *直播间公告修改界面
 *
 */
public class LiveEditRoomNoticeActivity extends MyActivity{

    private TextView countView;
    private EditText noticeInput;

//    从房间设置传过来
    private String notice;
//    用户角色
    private String role;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPage(R.layout.activity_live_edit_room_notice);
    }

    @Override
    public boolean checkIntent(Intent intent) {
        notice = intent.getStringExtra("content");
        role = intent.getStringExtra("role");
        // A missing extra becomes an empty string, so initListeners can take its length and
        // onBackClick can call equals on it without a null check.
        if (notice==null){
            notice = "";
        }
        return true;
    }

    @Override
    public void initData() {
        showTitleMessage("编辑房间公告");
        noticeInput = findViewById(R.id.et_room_notice);
        countView = findViewById(R.id.tv_notice_number);
        noticeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String content = noticeInput.getText().toString();
                if(!TextUtils.isEmpty(content)) {
                    // The counter counts down from 300 and nothing here clamps it or limits input,
                    // so 12 characters show 288 and 305 show -5.
                    int num = 300 - content.length();
                    countView.setText(num + "");
                } else {
                    countView.setText("300");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void initListeners() {

        // setText fires the watcher from initData, so the counter starts at the right value;
        // noticeInput must already be found, so initData has to run before this.
        noticeInput.setText(notice);
//        设置光标的位置
        noticeInput.setSelection(notice.length());
    }

//    编辑结束
    public void onCommit(View view) {
        final String content = noticeInput.getText().toString();
        // Only role "1" uses sendGift with the fixed arguments 0L, 6 and -2; any other role,
        // including a missing one, uses sendSimpleAction.
        if("1".equals(role)) {
            new AsyncLoadTask(activity) {
                @Override
                public Object doInBackground() {

                    return LiveRoomManager.getInstance().sendGift(0L, 6, content, -2);
                }

                @Override
                public void onResult(View v, Object result) {
                    // On a false result nothing here closes the screen, so the user stays on it
                    // and can retry.
                    if ((boolean) result) {
                        ToastUtils2.show2("编辑成功");
                        setResult(RESULT_OK,new Intent().putExtra("content",content));
                        finish();
                    }

                }
            };

        } else {
            new AsyncLoadTask(activity) {
                @Override
                public Object doInBackground() {

                    return LiveRoomManager.getInstance().sendSimpleAction(content);
                }

                @Override
                public void onResult(View v, Object result) {
                    if ((boolean) result) {
                        ToastUtils2.show2("编辑成功");
                        setResult(RESULT_OK,new Intent().putExtra("content",content));
                        finish();
                    }

                }
            };

        }

    }

    @Override
    public void onBackClick(boolean isTv) {
//        判断要不要保存
        final String content = noticeInput.getText().toString();
        // Unchanged text closes at once with no result set, so the caller gets RESULT_CANCELED and
        // keeps its old notice.
        if (!notice.equals(content)){
            new PromptDialog(activity, true, null,"是否保存已更改的内容？","取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            },"确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirming reuses onCommit, so the screen closes only if that request
                    // succeeds.
                    onCommit(null);
                }
            }, true).show();
        }else {
            finish();
        }
    }
}
