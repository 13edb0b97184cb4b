/*
 * Supplies one page of gift cells to a GridView from a list set through setGifts, showing the
 * icon, name, current price, a struck-through original price when it is non-zero, and a free-count
 * badge when it is positive. The list is not copied, so changes to its items appear after
 * notifyDataSetChanged.
 */
package unnamed;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.butterfly.R;
import com.qk.butterfly.view.activity.MyActivity;

import java.util.List;

public class GiftGridAdapter extends BaseAdapter {

    private MyActivity activity;
    private List<GiftItem> gifts;

    public GiftGridAdapter(MyActivity activity) {
        super();
        this.activity = activity;
    }

    public void setGifts(List<GiftItem> giftList) {
        gifts = giftList;
    }

    @Override
    public int getCount() {
        // Reports zero until setGifts supplies a non-null list, so getView is not asked for rows
        // while gifts is null.
        if (gifts != null) {
            return gifts.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (gifts != null) {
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

        // A new view is inflated on every call instead of reusing convertView, so no
        // strike-through flag or badge visibility carries over from another gift.
        convertView = LayoutInflater.from(activity).inflate(R.layout.item_gift_chat, null);

        SimpleDraweeView giftImage = (SimpleDraweeView) convertView.findViewById(R.id.iv_header);
        TextView giftName = (TextView) convertView.findViewById(R.id.tv_name);
        TextView giftNowPrice = (TextView) convertView.findViewById(R.id.tv_now_price);
        TextView originPrice = (TextView) convertView.findViewById(R.id.tv_old_price);
        ImageUtils.loadImage(giftImage, gifts.get(position).iconUrl);
        giftName.setText(gifts.get(position).name);
        giftNowPrice.setText(gifts.get(position).price + "");
        // An originalPrice of 0 means there is no old price; the old-price text then keeps what
        // the layout defines.
        if (gifts.get(position).originalPrice != 0) {
            originPrice.setText(gifts.get(position).originalPrice + "");
            originPrice.setPaintFlags(originPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        TextView freeNumView = (TextView) convertView.findViewById(R.id.tv_free);
        // The badge shows the remaining free copies, e.g. 2, and is hidden at 0 or below.
        if (gifts.get(position).freeNum > 0) {
            freeNumView.setVisibility(View.VISIBLE);
            freeNumView.setText(gifts.get(position).freeNum + "");
        } else {
            freeNumView.setVisibility(View.GONE);
        }

        return convertView;
    }
}
