/*
 * Binds each KickedUser to the item_live_kick_room row by loading its head image into iv_head
 * through ImageUtils.loadDefaultAvatar and setting tv_name from its name; every position uses that
 * one layout.
 */
package unnamed;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.butterfly.R;
import com.qk.butterfly.view.activity.MyActivity;

public class KickRoomAdapter extends HeaderFooterAdapter<KickedUser> {

    public KickRoomAdapter(MyActivity activity) {
        super(activity);
    }

    @Override
    protected void convertItem(CommonViewHolder holder, KickedUser item, int position) {
        // The cast requires iv_head in item_live_kick_room to be a SimpleDraweeView, or it throws
        // ClassCastException.
        final SimpleDraweeView head = (SimpleDraweeView) holder.findView(R.id.iv_head);
        ImageUtils.loadDefaultAvatar(head, item.head);
        holder.setText2(R.id.tv_name, item.name);
    }

    @Override
    protected int getItemType(int position, KickedUser data) {
        return R.layout.item_live_kick_room;
    }
}
