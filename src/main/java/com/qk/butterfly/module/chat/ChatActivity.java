/*
 * Shows a chat with one peer by hosting a ChatFragment in v_chat_fragment. The peer's uid, name
 * and head come from intent extras. checkIntent reads them on first launch, and onNewIntent reads
 * them when the activity is reused. A zero uid or empty name shows a toast and finishes the
 * screen. Activity results are passed on to the listener registered on MessageManager.
 */
package com.qk.butterfly.module.chat;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qk.butterfly.R;
import com.qk.butterfly.view.activity.MyActivity;

import unnamed.ChatFragment;
import unnamed.MessageManager;
import unnamed.ToastUtils2;

public class ChatActivity extends MyActivity  {

    private long uid;
    private String            peerName;
    private String            peerHead;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPage(R.layout.activity_new_chat);
        // finish() does not return from onCreate, so the fragment check below still runs after it.
        if (uid == 0 || TextUtils.isEmpty(peerName)) { //防止意外没有正确传递数据
            finish();
        }
        // Skipped on recreation because the fragment manager restores the existing fragment, and
        // adding another would stack a second one.
        if (savedInstanceState == null) {
            ChatFragment fragment = ChatFragment.newInstance(uid, peerName, peerHead, 1);
            getSupportFragmentManager().beginTransaction().add(R.id.v_chat_fragment, fragment).commit();
        }
    }




    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        long uid = intent.getLongExtra("uid", 0);
        if (uid == 0) {
            ToastUtils2.show2("蝶声号错误");
            finish();
        } else if (uid != this.uid) {
            // The same uid keeps the current chat fragment, and only a different peer replaces it.
            // The uid field is overwritten before the name check, so a rejected name still leaves
            // the new uid stored.
            this.uid = uid;
            this.peerName = intent.getStringExtra("name");
            if (TextUtils.isEmpty(peerName)) {
                ToastUtils2.show2("昵称错误");
                finish();
                return;
            }
            this.peerHead = intent.getStringExtra("head");
            ChatFragment fragment = ChatFragment.newInstance(this.uid, peerName, peerHead, 1);
            getSupportFragmentManager().beginTransaction().replace(R.id.v_chat_fragment, fragment).commit();
        }
    }

    @Override
    public boolean checkIntent(Intent intent) {
        this.uid = intent.getLongExtra("uid", 0);
        if (uid == 0) {
            ToastUtils2.show2("蝶声号错误");
            finish();
            return false;
        }
        peerName = intent.getStringExtra("name");
        if (TextUtils.isEmpty(peerName)) {
            ToastUtils2.show2("昵称错误");
            finish();
            return false;
        }
        peerHead = intent.getStringExtra("head");
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is passed on unchanged when a listener is set; otherwise nothing here acts
        // on it beyond super.
        if (MessageManager.getInstance().resultListener != null) {
            MessageManager.getInstance().resultListener.onActivityResult(requestCode, resultCode, data);
        }
    }
}
