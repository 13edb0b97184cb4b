/*
 * Supplies the hall ListView rows from a list given by setMessages, reusing row views through a
 * ViewHolder stored in each view's tag. getView fills avatar, sex, wealth level, level title,
 * name, time and content from each SquareInClass, then styles the row by type: type 1 sets white
 * names and alternating translucent row backgrounds, and other types set fixed grey and dark text
 * colors. Tapping an avatar opens that sender's profile.
 */
package unnamed;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.butterfly.R;
import com.qk.butterfly.gson.SquareInClass;
import com.qk.butterfly.view.activity.MyActivity;

import java.util.List;

public class SquareMessageAdapter extends BaseListAdapter {

    /**
     * Held by reference, not copied, so the owner's adds and removes appear after
     * notifyDataSetChanged.
     */
    private List<SquareInClass> messages;
    private int type;

    public SquareMessageAdapter(MyActivity activity,int type) {
        this.activity = activity;
        this.type = type;
    }

    public void setMessages(List<SquareInClass> messages) {
        this.messages = messages;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the ListView can be bound before setMessages is
        // called.
        return messages != null ? messages.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return messages != null ? messages.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift whenever earlier messages are removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new row is inflated once and its views are cached in a holder stored as the tag;
        // recycled rows reuse that holder and skip findViewById.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_square_message, parent, false);
            viewHolder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.iv_square);
            viewHolder.sexIcon = (ImageView) convertView.findViewById(R.id.iv_square_sex);
            viewHolder.wealthIcon = (ImageView) convertView.findViewById(R.id.iv_wealth_level);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.contentText = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.levelBg = convertView.findViewById(R.id.v_level_title);
            viewHolder.bgView = convertView.findViewById(R.id.v_square_back);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_square_time);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final SquareInClass info = messages.get(position);
        ImageUtils.loadDefaultAvatar(viewHolder.avatar, info.head);
        UserViewUtils.setSexBackground(info.gender, viewHolder.sexIcon);
        UserViewUtils.setWealthLevelImage(info.wealth_level, viewHolder.wealthIcon);
        UserViewUtils.setLevelTitle(info.wealth_level, info.gender, viewHolder.levelBg);
        viewHolder.nameText.setText(info.nick_name);
        // An empty time clears the text, so a recycled row does not show the previous row's time.
        if (!TextUtils.isEmpty(info.time)) {
            viewHolder.timeText.setText(info.time);
        } else {
            viewHolder.timeText.setText("");
        }

        // type is fixed for the adapter's lifetime, so every row gets the same branch and recycled
        // rows never mix styles. Type 1 leaves the content and time colors as the layout defines
        // them.
        if (type == 1) {
            viewHolder.nameText.setTextColor(Color.parseColor("#ffffff"));
            // Even rows get white at alpha 0x1A and odd rows white at alpha 0x0D, giving faint
            // alternating stripes.
            if (position%2 == 0) {
                viewHolder.bgView.setBackgroundColor(Color.parseColor("#1Affffff"));
            }else {
                viewHolder.bgView.setBackgroundColor(Color.parseColor("#0Dffffff"));
            }
        }else {
            viewHolder.nameText.setTextColor(Color.parseColor("#999999"));
            viewHolder.contentText.setTextColor(Color.parseColor("#333333"));
            viewHolder.timeText.setTextColor(Color.parseColor("#999999"));
        }

        viewHolder.contentText.setText(info.content);

        // The listener is replaced on each bind, so a recycled row opens the profile of the
        // message it now shows.
        viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppRouter.openProfile(activity,info.uid);
            }
        });

        return convertView;
    }

    /**
     * Static, so holders keep no reference to the adapter.
     */
    static class ViewHolder {
        SimpleDraweeView avatar;
        ImageView sexIcon, wealthIcon;
        TextView nameText, contentText, timeText;
        View levelBg,bgView;
    }
}
