/*
 * Fills each item_blacklist row with a blocked user's avatar, name and time. The avatar is loaded
 * by ImageUtils.loadDefaultAvatar and tms is formatted by TimeUtils.formatChatTime. Every item
 * uses the same layout.
 */
package unnamed;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.butterfly.R;
import com.qk.butterfly.gson.BlackListInfo;
import com.qk.butterfly.view.activity.MyActivity;

public class BlacklistAdapter extends HeaderFooterAdapter<BlackListInfo.BlackItemClass> {


    public BlacklistAdapter(MyActivity activity) {
        super(activity);
    }

    @Override
    protected void convertItem(CommonViewHolder holder, BlackListInfo.BlackItemClass data, int position) {
        SimpleDraweeView draweeView = (SimpleDraweeView) holder.findView(R.id.iv_black_list);
        ImageUtils.loadDefaultAvatar(draweeView, data.head);
        holder.setText2(R.id.iv_black_name, data.name);
        holder.setText2(R.id.tv_black_time, TimeUtils.formatChatTime(data.tms));
    }

    @Override
    protected int getItemType(int itemViewType, BlackListInfo.BlackItemClass data) {
        return R.layout.item_blacklist;
    }
}
