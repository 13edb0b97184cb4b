/*
 * Screen with a multi-line text field and a confirm button, built in code without a layout file. A
 * non-blank entry is sent through NSDKMsgUtils.sendSummary, and the screen then closes.
 */
package cn.xiaoneng.conversationsum;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.xiaoneng.chatuicore.NSDKMsgUtils;

import com.xiaoneng.xnchatui.R;

/**
 * 客服端：填写并提交当前会话的小结。
 */
public class ConversationSumActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.xn_function_conversation_sum);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText summary = new EditText(this);
        summary.setHint(R.string.xn_summary_hint);
        summary.setMinLines(4);
        Button submit = new Button(this);
        submit.setText(R.string.xn_confirm);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed first, so input made only of spaces counts as empty. In that
                // case the click does nothing and the screen stays open.
                String text = summary.getText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    NSDKMsgUtils.getInstance().sendSummary(text);
                    // The screen closes only after the send call has returned.
                    finish();
                }
            }
        });
        layout.addView(summary);
        layout.addView(submit);
        setContentView(layout);
    }
}
