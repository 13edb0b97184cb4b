/*
 * Binds each gift recipient to a row showing their avatar, a seat label and a check mark, and
 * toggles selection when the row is tapped. Seat labels count from one, and index -1 is shown with
 * one of two fixed labels chosen by isHost. A selected row shows the check mark and a background
 * chosen by gender, and each toggle is reported to the listener before the whole list is rebound.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.butterfly.R;
import com.qk.butterfly.view.activity.MyActivity;

public class GiftUserAdapter extends HeaderFooterAdapter<GiftUser> {
    public OnGiftCheckListener listener;
    public GiftUserAdapter(MyActivity context, OnGiftCheckListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected int getItemType(int position, GiftUser item) {
        return R.layout.item_gift_uses;
    }

    @Override
    protected void convertItem(CommonViewHolder holder, final GiftUser gift, int position) {
        SimpleDraweeView icon = (SimpleDraweeView) holder.findView(R.id.iv_gift_user_header);
        TextView number = (TextView) holder.findView(R.id.tv_user_number);
        ImageView check = (ImageView) holder.findView(R.id.iv_user_check);
        View v = holder.findView(R.id.v_user_gift);
        ImageUtils.loadDefaultAvatar(icon, gift.head);
        // Evaluated left to right, so the index is incremented before the text is joined; index 2
        // gives "3麦".
        number.setText(gift.index + 1 + "麦");
        // Index -1 replaces the seat number with a label picked by whether this user is the host.
        if (gift.index == -1) {
            if (gift.isHost)
                number.setText("主持");
            else
                number.setText("房主");
        }
        if (gift.selected) {
            check.setVisibility(View.VISIBLE);
            // Gender 1 gets the blue background; every other value gets the red one.
            if (gift.gender == 1) {
                number.setBackgroundResource(R.drawable.shape_blue_round5);
            } else {
                number.setBackgroundResource(R.drawable.shape_red_round5);
            }
        } else {
            check.setVisibility(View.GONE);
            number.setBackgroundResource(R.drawable.shape_black_80_round50);
        }
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changes the model item itself, so the new state survives rebinding; the listener
                // gets the state after the toggle.
                gift.selected = !gift.selected;
                listener.onCheckedChanged(gift.selected);
                // Rebinds every row rather than only this one.
                notifyDataSetChanged();
            }
        });
    }

    public interface OnGiftCheckListener {
        void onCheckedChanged(boolean charged);
    }
}
