/*
 * Binds a list of message items to rows that show content text, a time and an icon, reusing row
 * views through a tag-held ViewHolder. For report items whose JSON info is valid, two
 * '#'-delimited parts of the content become tappable links that enter live rooms whose ids come
 * from that JSON. Tapping a type 1 row opens its web URL. setData must be called before rows are
 * drawn.
 */
package unnamed;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qk.butterfly.R;
import com.qk.butterfly.view.activity.MyActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists system-centre messages. Report messages get two clickable names that enter the rooms
 * in_room_1 and in_room_2, and type 1 items open a web page on tap.
 */
public class CenterMsgAdapter extends BaseListAdapter {

    /**
     * Null until setData is called; getCount then reports 0 rows.
     */
    private List<CenterMsgInfo> data;
    /**
     * Chooses the row icon: 1 picks the message icon, any other value picks the app icon.
     */
    private int msgType;

    public CenterMsgAdapter(MyActivity activity, int type) {
        this.activity = activity;
        this.msgType = type;
    }

    public void setData(List<CenterMsgInfo> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return data != null ? data.get(position) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means a fresh row, so it is inflated and its holder stored as the
        // tag; recycled rows reuse that holder instead of repeating findViewById.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            convertView = inflater.inflate(R.layout.item_center_msg, parent, false);
            holder = new ViewHolder();
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final CenterMsgInfo item = data.get(position);

        if (!TextUtils.isEmpty(item.info)) {
            try {
                JSONObject obj = new JSONObject(item.info);
                // The opt getters return false or 0 when a key is missing, so an absent room id
                // reaches onClick as 0.
                boolean is_report = obj.optBoolean("is_report");
                final long in_room_1 = obj.optLong("in_room_1");
                final long in_room_2 = obj.optLong("in_room_2");

                // Links are added only when content splits into exactly five parts. The span
                // offsets are computed from the part lengths, past each opening '#'.
                if (is_report) {
                    // content looks like "a#room1#b#room2#c"; the two room parts become links
                    String[] split = item.content.split("#");
                    // split drops trailing empty strings, so content ending in '#' yields fewer
                    // than five parts and gets no links.
                    if (split.length == 5) {
                        SpannableStringBuilder style = new SpannableStringBuilder(item.content);
                        // Without LinkMovementMethod the TextView does not pass taps to the
                        // ClickableSpans.
                        holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());

                        // For "ab#cd#e#fg#h", split[0] is "ab", so this span covers indices 3 to
                        // 5, which is "cd".
                        style.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                // A room id of 0 means the JSON had no usable id, so a toast is
                                // shown instead of entering a room.
                                if (in_room_1 != 0) {
                                    AppRouter.enterLiveRoom(activity, in_room_1, 1);
                                } else {
                                    ToastUtils2.show2("房间id为0");
                                }
                            }

                        }, split[0].length() + 1, split[0].length() + split[1].length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        // For "ab#cd#e#fg#h", the start is 2+2+1+3 = 8 and the end is 10, covering
                        // "fg"; the +3 skips the three '#' before it.
                        style.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                if (in_room_2 != 0) {
                                    AppRouter.enterLiveRoom(activity, in_room_2, 1);
                                } else {
                                    ToastUtils2.show2("房间id为0");
                                }
                            }

                        }, split[0].length() + split[1].length() + split[2].length() + 3,
                                (split[0].length() + split[1].length() + split[2].length() + split[3].length() + 3), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        holder.contentView.setText(style);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            holder.contentView.setText(item.content);
        }

        if (msgType == 1) {
            holder.iconView.setImageResource(R.drawable.ic_center_message);
        } else {
            holder.iconView.setImageResource(R.drawable.ic_round_app);
        }

        holder.timeView.setText(item.timeText);

        // The listener is set on every bind so that a recycled row acts on its current item rather
        // than the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only type 1 items respond to a row tap; other types do nothing.
                if (item.type == 1) {
                    WebLauncher.getInstance().openUrlWithTitle(activity, item.webUrl, "活动");
                }
            }
        });

        return convertView;
    }

    /**
     * Caches the row's child views, stored as the row's tag on inflation.
     */
    static class ViewHolder {
        TextView contentView;
        TextView timeView;
        ImageView iconView;
    }

}
