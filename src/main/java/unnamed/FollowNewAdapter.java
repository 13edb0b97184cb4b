/*
 * Fills each row of a header/footer list with one followed user, using the item_follow_new layout
 * for every row. Each bind copies name, sex, avatar, wealth and charm level images and the level
 * title from the FollowNewInfo. It shows the live badge and starts its frame animation, then sets
 * three taps: the badge enters the user's room, the avatar opens the profile and the row body
 * opens a chat.
 */
package unnamed;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.butterfly.R;
import com.qk.butterfly.gson.FollowNewInfo;
import com.qk.butterfly.view.activity.MyActivity;

public class FollowNewAdapter extends HeaderFooterAdapter<FollowNewInfo> {

    public FollowNewAdapter(MyActivity activity) {
        super(activity);
    }

    @Override
    protected void convertItem(CommonViewHolder holder, final FollowNewInfo info, final int position) {
        holder.setText2(R.id.tv_name, info.name);
        UserViewUtils.setSexBackground(info.gender, holder.findView(R.id.iv_sex));
        ImageUtils.loadDefaultAvatar((SimpleDraweeView) holder.findView(R.id.iv_header), info.head);
        UserViewUtils.setWealthLevelImage(info.wealth_level, (ImageView) holder.findView(R.id.iv_wealth_level));
        UserViewUtils.setCharmLevelImage(info.charm_level, (ImageView) holder.findView(R.id.iv_level));
        UserViewUtils.setLevelTitle(info.wealth_level, info.gender, holder.findView(R.id.v_level_title));
        // The shown ID prefers suid and treats zero as unset, so suid 0 with uid 512 shows "ID:
        // 512", while suid 88 shows "ID: 88" whatever the uid is.
        if (info.suid != 0) {
            holder.setText2(R.id.tv_user_id,"ID: "+info.suid);
        }else {
            holder.setText2(R.id.tv_user_id,"ID: "+info.uid);
        }
        View live = holder.findView(R.id.v_look_live);
        live.setVisibility(View.VISIBLE);
        // The cast needs the iv_anim image in item_follow_new to hold an AnimationDrawable; any
        // other drawable throws ClassCastException while binding. start runs on every bind, so a
        // recycled row keeps animating.
        final AnimationDrawable animationDrawable = (AnimationDrawable) ((ImageView) holder.findView(R.id.iv_anim)).getDrawable();
        animationDrawable.start();
        // Listeners are replaced on each bind and capture the final info, so a recycled row always
        // routes to the entry it was last bound to.
        live.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppRouter.enterLiveRoom(activity, info.in_room_id, 1);
            }
        });
        holder.setOnClickListener2(R.id.iv_header, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppRouter.openProfile(activity, info.uid);
            }
        });
        holder.setOnClickListener2(R.id.content, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppRouter.openChat(activity,info.uid,info.name,info.head,true,null);
            }
        });
    }

    @Override
    protected int getItemType(int position, FollowNewInfo info) {
        // The layout id doubles as the item type, so every row shares a single view type.
        return R.layout.item_follow_new;
    }
}
