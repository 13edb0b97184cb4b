/*
 * Fills each item_follow_list row with a followed user's avatar, name and note, and styles the
 * level badge. convertItem does the binding and getItemType returns one layout for every item.
 */
package unnamed;

import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.butterfly.R;
import com.qk.butterfly.gson.FollowListInfo;
import com.qk.butterfly.view.activity.MyActivity;

public class FollowListAdapter extends HeaderFooterAdapter<FollowListInfo.FollowItemClass> {

    public FollowListAdapter(MyActivity activity) {
        super(activity);
    }

    @Override
    protected void convertItem(CommonViewHolder holder, FollowListInfo.FollowItemClass data, int position) {
        SimpleDraweeView draweeView = (SimpleDraweeView) holder.findView(R.id.iv_header);

        ImageUtils.loadDefaultAvatar(draweeView, data.head);
        holder.setText2(R.id.tv_name, data.name);
        holder.setText2(R.id.tv_note, data.note);

        View offTitle = holder.findView(R.id.v_level_title);

        // Both wealth_level and gender go to UserViewUtils, which styles the badge view from the
        // pair. Nothing else in this row depends on them.
        UserViewUtils.setLevelTitle(data.wealth_level, data.gender, offTitle);

    }

    @Override
    protected int getItemType(int itemViewType, FollowListInfo.FollowItemClass data) {
        return R.layout.item_follow_list;
    }
}
