/*
 * Turns one NMsg into a row view for the chat list, and keeps a thread-safe set of the message ids
 * that have rows. createView tags each row with its msgID so callers can find and replace it.
 * superMsgType 0 messages are drawn by systemView. Other messages become an image for msgType 12,
 * or a text bubble that may open a url or PopHyperActivity. addView and clear only maintain the id
 * set, and hasMsgB queries it.
 */
package cn.xiaoneng.newchatwindow.adapter.bubble;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.xiaoneng.popHyper.PopHyperActivity;
import cn.xiaoneng.utils.MD5Util;
import cn.xiaoneng.utils.base.GlobalUtilFactory;
import cn.xiaoneng.utils.entity.NMsg;
import cn.xiaoneng.utils.imageutil.ImageShow;

import com.xiaoneng.xnchatui.R;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 聊窗的消息气泡：记下已显示的消息（可在任意线程调用），并在主线程为一条消息生成气泡视图。
 */
public class BubbleTool {

    /**
     * Records ids, not messages, so two NMsg objects with the same msgID count as one; the
     * synchronized wrapper allows adds and queries from several threads.
     */
    private final Set<String> shown = Collections.synchronizedSet(new HashSet<String>());

    /** 这条消息已经有气泡 */
    public boolean hasMsgB(NMsg msg) {
        return msg != null && shown.contains(msg.msgID);
    }

    /** 记下这条消息的气泡 */
    public void addView(NMsg msg) {
        if (msg != null) {
            shown.add(msg.msgID);
        }
    }

    /** 整表重画前清空记录 */
    public void clear() {
        shown.clear();
    }

    /**
     * 一条消息的气泡：自己的靠右、对方的靠左、本地系统提示居中
     */
    public View createView(final Context context, NMsg msg) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(context, 6);
        row.setPadding(pad * 2, pad, pad * 2, pad);
        // The tag lets the list find this row again by msgID.
        row.setTag(msg.msgID);
        if (msg.superMsgType == 0) {
            row.setGravity(Gravity.CENTER_HORIZONTAL);
            row.addView(systemView(context, msg));
            return row;
        }
        row.setGravity(msg.isMine ? Gravity.RIGHT : Gravity.LEFT);
        // The sender name is shown only for the other side, and only when it is non-empty.
        if (!msg.isMine && !TextUtils.isEmpty(msg.userName)) {
            TextView name = new TextView(context);
            name.setTextSize(12);
            name.setTextColor(Color.GRAY);
            name.setText(msg.userName);
            row.addView(name);
        }
        final String url = msg.extra.optString("url");
        if (msg.msgType == 12) {
            ImageView image = new ImageView(context);
            image.setLayoutParams(new LinearLayout.LayoutParams(dp(context, 120), dp(context, 120)));
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The cached thumbnail path is the MD5 of the url plus ".jpg" under picthumbdir; both
            // placeholders use the same drawable.
            String local = GlobalUtilFactory.getGlobalUtil().picthumbdir + MD5Util.encode(url) + ".jpg";
            ImageShow.getInstance(context).DisplayImage(1, local, url, image, null, R.drawable.nt_cust_serv,
                    R.drawable.nt_cust_serv, true, null);
            row.addView(image);
        } else {
            TextView text = new TextView(context);
            text.setTextSize(15);
            text.setTextColor(msg.isMine ? Color.WHITE : Color.BLACK);
            text.setBackgroundColor(msg.isMine ? Color.parseColor("#2E7CF6") : Color.parseColor("#EEEEEE"));
            text.setPadding(pad * 2, pad, pad * 2, pad);
            // Types 11 and 15 show their text as is. Every other non-image type is wrapped in the
            // file string and, when it has a url, opens it through ACTION_VIEW.
            if (msg.msgType == 11 || msg.msgType == 15) {
                text.setText(msg.getShowText());
            } else {
                text.setText(context.getString(R.string.xn_chat_file, msg.getShowText()));
                if (!TextUtils.isEmpty(url)) {
                    // 文件、语音、视频、卡片交给系统打开
                    text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
            // A view keeps only one click listener, so when a link exists this one replaces the
            // ACTION_VIEW listener above. For example, a type-15 card opens its hyperurl in
            // PopHyperActivity.
            final String link = linkOf(msg);
            if (!TextUtils.isEmpty(link)) {
                // 气泡里的超链接在 PopHyperActivity 里打开
                text.setPaintFlags(text.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(new Intent(context, PopHyperActivity.class).putExtra("data", link));
                    }
                });
            }
            row.addView(text);
        }
        // Own messages with sendStatus 1 get no status line. Status 2 shows failed in red, and any
        // other value shows sending in gray.
        if (msg.isMine && msg.sendStatus != 1) {
            TextView status = new TextView(context);
            status.setTextSize(11);
            status.setTextColor(msg.sendStatus == 2 ? Color.RED : Color.GRAY);
            status.setText(msg.sendStatus == 2 ? R.string.xn_chat_send_failed : R.string.xn_chat_sending);
            row.addView(status);
        }
        return row;
    }

    /** 气泡的超链接：超链接卡片（15）的地址，或富文本第一个链接块的 url；没有时为空串 */
    static String linkOf(NMsg msg) {
        if (msg.msgType == 15) {
            return msg.extra.optString("hyperurl");
        }
        try {
            // Other types treat msgContent as a JSON array of blocks, and the first block with
            // richType "link" wins. So [{"richType":"text"},{"richType":"link","data":"u"}] gives
            // "u". Content that is not such an array lands in the catch and yields "".
            JSONArray blocks = new JSONArray(msg.msgContent);
            for (int i = 0; i < blocks.length(); i++) {
                JSONObject block = blocks.getJSONObject(i);
                if ("link".equals(block.optString("richType"))) {
                    return block.optString("data");
                }
            }
        } catch (Exception e) {
            // 不是富文本块
        }
        return "";
    }

    private View systemView(Context context, NMsg msg) {
        // A "logo" message holds the image url in msgContent and is cached the same way as bubble
        // images.
        if ("logo".equals(msg.msgID)) {
            ImageView logo = new ImageView(context);
            logo.setLayoutParams(new LinearLayout.LayoutParams(dp(context, 160), dp(context, 48)));
            String local = GlobalUtilFactory.getGlobalUtil().picthumbdir + MD5Util.encode(msg.msgContent) + ".jpg";
            ImageShow.getInstance(context).DisplayImage(1, local, msg.msgContent, logo, null, R.drawable.nt_cust_serv,
                    R.drawable.nt_cust_serv, true, null);
            return logo;
        }
        TextView tip = new TextView(context);
        tip.setTextSize(12);
        tip.setTextColor(Color.DKGRAY);
        tip.setGravity(Gravity.CENTER);
        String text = msg.msgContent;
        if ("queen".equals(msg.msgID)) {
            // queueId@@index@@isGiveUp@@waittime@@tip
            String[] parts = msg.msgContent.split("@@", -1);
            String index = parts.length > 1 ? parts[1] : "0";
            String queueTip = parts.length > 4 ? parts[4] : "";
            text = context.getString(R.string.xn_chat_queue, index) + (TextUtils.isEmpty(queueTip) ? "" : "\n" + queueTip);
        } else if ("historytip".equals(msg.msgID)) {
            text = context.getString(R.string.xn_chat_history_tip);
        }
        tip.setText(text);
        return tip;
    }

    private static int dp(Context context, int dp) {
        // Rounds dp to whole pixels: 6 dp at density 1.5 is 9.5, cut to 9, and at 2.75 it is 17.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
