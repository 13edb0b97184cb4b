/*
 * Shows each gift count option as a row with its number and description, and passes the tapped
 * item to the listener. All rows share one layout.
 */
package unnamed;

import android.view.View;

import com.qk.butterfly.R;
import com.qk.butterfly.view.activity.MyActivity;

public class LianGiftAdapter extends HeaderFooterAdapter<GiftCount> {
    private OnLianGiftClickListener listener;

    public LianGiftAdapter(MyActivity context, OnLianGiftClickListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void convertItem(CommonViewHolder holder, final GiftCount gift, int position) {
        // The count is joined to an empty string so the number is set as text.
        holder.setText2(R.id.tv_lian_number, "" + gift.count);
        holder.setText2(R.id.tv_lian_name, gift.description);
        holder.setOnClickListener2(R.id.v_item_lian, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onLianGiftClick(gift);
            }
        });
    }

    @Override
    protected int getItemType(int position, GiftCount giftCount) {
        return R.layout.item_live_lian_gift;
    }

    public interface OnLianGiftClickListener {
        void onLianGiftClick(GiftCount count);
    }
}
