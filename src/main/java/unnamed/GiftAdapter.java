/*
 * Shows a user profile's received gifts as a four-column grid of gift images with counts. The list
 * is replaced through setGifts. Counts of 10000 or more are shortened to 万 units with a precision
 * that depends on size.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.butterfly.R;
import com.qk.butterfly.view.activity.MyActivity;

import java.util.List;

/**
 * 用户资料,收礼的adapter
 */
public class GiftAdapter extends BaseListAdapter {

    public List<UrlCountInfo> gifts;
    private final int itemWidth;

    public GiftAdapter(MyActivity context) {
        this.activity = context;
        // Four columns share the screen width less 20dp. For example, if screenWidth is 1080 and
        // dpToPx(20) returns 60, each cell is 255 pixels wide.
        itemWidth = (ScreenUtil.screenWidth - ScreenUtil.dpToPx(20)) / 4;
    }

    public void setGifts(List<UrlCountInfo> gifts) {
        this.gifts = gifts;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if(gifts!=null){
            return gifts.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if( gifts!=null){
            return gifts.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_profile_gift, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.nameView = convertView.findViewById(R.id.tv_profile_gift);
            viewHolder.giftImage = convertView.findViewById(R.id.iv_profile_gift);

            // The width goes on the inner body view and is set only when the row is inflated,
            // since recycled rows keep it.
            convertView.findViewById(R.id.ll_body).getLayoutParams().width = itemWidth;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Counts under 10000 are shown raw. Counts under 1,000,000 are divided by 10000 with two
        // decimals, so 12345 becomes "1.23万". Larger counts get one decimal, so 2,500,000 becomes
        // "250.0万". String.format uses the default locale's decimal separator.
        int num = gifts.get(position).num;
        if (num < 10000) {
            viewHolder.nameView.setText(""+num);
        } else if (num < 1000000) {
            viewHolder.nameView.setText(String.format("%.2f", num / 10000.00) + "万");
        }else {
            viewHolder.nameView.setText(String.format("%.1f", num / 10000.00) + "万");
        }
        ImageUtils.loadImage(viewHolder.giftImage, gifts.get(position).url);
        return convertView;
    }

    static class ViewHolder {
        TextView nameView;
        SimpleDraweeView giftImage;
    }
}
