/*
 * Binds each gift ranking row in a header/footer list from one RankGiftInfo.RankGiftClass, showing
 * a rank number, avatar, wealth level badge, name, uid, gift icon and gift count. Every row uses
 * the single item_rank_gift layout, so getItemType returns it regardless of position or item.
 */
package unnamed;

import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.butterfly.R;
import com.qk.butterfly.gson.RankGiftInfo;
import com.qk.butterfly.view.activity.MyActivity;

public class RankGiftAdapter extends HeaderFooterAdapter<RankGiftInfo.RankGiftClass> {

    public RankGiftAdapter(MyActivity activity) {
        super(activity);
    }

    @Override
    protected void convertItem(CommonViewHolder holder, RankGiftInfo.RankGiftClass m, int position) {
        // The shown rank is position plus 4, so the row at position 0 reads "4" and position 5
        // reads "9".
        holder.setText2(R.id.tv_rank_type, "" + (position + 4));

        SimpleDraweeView ivHeader = (SimpleDraweeView) holder.findView(R.id.iv_rank_header);
        SimpleDraweeView ivGift = (SimpleDraweeView) holder.findView(R.id.iv_gift_pic);
        View ivWealth = holder.findView(R.id.v_wealth_level);

        ImageUtils.loadDefaultAvatar(ivHeader, m.head);
        UserViewUtils.setWealthLevelIcon(m.level, ivWealth);

        holder.setText2(R.id.tv_rank_name, m.name);
        holder.setText2(R.id.tv_rank_number, "" + m.uid);
        ImageUtils.loadImage(ivGift, m.gift_icon);
        // The count is prefixed with "x", so 5 gifts show as "x5".
        holder.setText2(R.id.tv_gift_number, "x" +  m.gift_count);
    }

    @Override
    protected int getItemType(int position, RankGiftInfo.RankGiftClass m) {
        return R.layout.item_rank_gift;
    }
}
