/*
 * List screen filled from the xn_fast_responses string array. Tapping a row sends that text
 * through NSDKMsgUtils.sendTextMsg and closes the screen.
 */
package cn.xiaoneng.fastresponse;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.xiaoneng.chatuicore.NSDKMsgUtils;

import com.xiaoneng.xnchatui.R;

/**
 * 客服端快捷回复：点一条常用语直接发出。
 */
public class FastResponseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.xn_function_conversation_fastresponse);
        // The adapter shows this same array, so the clicked position indexes straight into it.
        final String[] replies = getResources().getStringArray(R.array.xn_fast_responses);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, replies));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NSDKMsgUtils.getInstance().sendTextMsg(replies[position]);
                // The screen closes after one send, so each visit sends at most one reply.
                finish();
            }
        });
        setContentView(list);
    }
}
