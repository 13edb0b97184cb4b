/*
 * Fills each item_invite_record row with an invited user's avatar, name, uid and time. Every item
 * uses the same layout.
 */
package unnamed;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.butterfly.R;
import com.qk.butterfly.gson.MyInviteInfo;
import com.qk.butterfly.view.activity.MyActivity;

public class InviteRecordAdapter extends HeaderFooterAdapter<MyInviteInfo.InviteClass> {


    public InviteRecordAdapter(MyActivity activity) {
        super(activity);
    }

    @Override
    protected void convertItem(CommonViewHolder holder, MyInviteInfo.InviteClass data, int position) {
        SimpleDraweeView draweeView = (SimpleDraweeView) holder.findView(R.id.iv_invite_head);
        ImageUtils.loadDefaultAvatar(draweeView, data.head);

        holder.setText2(R.id.tv_invite_name, data.name);
        // The empty string turns the uid into text before setText2 receives it.
        holder.setText2(R.id.tv_invite_uid, data.uid + "");
        holder.setText2(R.id.tv_invite_time, data.time);
    }

    @Override
    protected int getItemType(int itemViewType, MyInviteInfo.InviteClass data) {
        return R.layout.item_invite_record;
    }
}
