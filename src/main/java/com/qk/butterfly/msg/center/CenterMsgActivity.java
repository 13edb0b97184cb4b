/*
 * Shows a message list screen by reading an integer "type" extra from the launching intent (0 when
 * absent) and passing it to a new message list fragment placed in the v_all_list container.
 */
package com.qk.butterfly.msg.center;

import android.os.Bundle;

import com.qk.butterfly.R;
import com.qk.butterfly.view.activity.MyActivity;

import unnamed.MessageListFragment;

public class CenterMsgActivity extends MyActivity {

    private int msgType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() != null) {
            msgType = getIntent().getIntExtra("type", 0);
        }

        // The fragment is added only on a fresh start, because after recreation the fragment
        // manager restores the existing one and adding again would give two copies.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.v_all_list, MessageListFragment.newInstance(msgType)).commit();
        }

        initPage(R.layout.activity_center_msg_base);
    }

}
