/*
 * Binds one row of a ranking list, with the layout chosen by rankType, which the constructor
 * fixes. Types 1 and 2 show user rows with a charm or wealth level icon, plus a live entry when
 * the user is in a room, and type 3 shows a room name. Type 4 skips the switch and shows a gift
 * name, icon and count with a wealth icon. The row's number label is position + 4, and tapping the
 * header image opens the item's profile in every type.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.butterfly.R;
import com.qk.butterfly.gson.RankItemClass;
import com.qk.butterfly.view.activity.MyActivity;

public class RankListAdapter extends HeaderFooterAdapter<RankItemClass> {

    /**
     * Set once per adapter; convertItem reads it for every row.
     */
    public int rankType;

    public RankListAdapter(MyActivity activity, int rankType) {
        super(activity);
        this.rankType = rankType;
    }

    @Override
    protected int getItemType(int viewType, RankItemClass item) {
        return R.layout.item_rank_list;
    }

    @Override
    protected void convertItem(CommonViewHolder holder, final RankItemClass item, int position) {
        // This view must be a SimpleDraweeView, because the avatar loader receives it with that
        // cast.
        final ImageView ivHeader = (SimpleDraweeView) holder.findView(R.id.iv_rank_header);
        ImageUtils.loadDefaultAvatar((SimpleDraweeView) ivHeader, item.head);
        TextView tvRoomName = (TextView) holder.findView(R.id.tv_rank_room_name);
        TextView tv_rank_name = (TextView) holder.findView(R.id.tv_rank_name);
        // Position 0 shows 4, and position 6 shows 10.
        holder.setText2(R.id.tv_rank_type, (position + 4) + "");
        ImageView iv_rank_number = (ImageView) holder.findView(R.id.iv_rank_number);
        ImageView iv_header_image = (ImageView) holder.findView(R.id.iv_header_image);
        View v_look_live = holder.findView(R.id.v_look_live);
        TextView tv_point = (TextView) holder.findView(R.id.tv_point);
        TextView tv_rank_number = (TextView) holder.findView(R.id.tv_rank_number);
        TextView tv_room_point = (TextView) holder.findView(R.id.tv_room_point);
        View v_wealth_level = holder.findView(R.id.v_wealth_level);
        View v_charm_level = holder.findView(R.id.v_charm_level);
        ImageView iv_anim = (ImageView) holder.findView(R.id.iv_anim);
        switch (rankType) {
            case 1:
                tv_room_point.setText(item.pre_delta + "");
                tv_point.setText("距前一名: ");
                // Types 1 and 2 fall back to uid only when suid is exactly 0, while type 3 uses
                // suid only when it is positive. A suid of -1 shows as ID -1 here but as the uid
                // in type 3.
                if (item.suid == 0) {
                    tv_rank_number.setText("ID " + item.uid);
                } else {
                    tv_rank_number.setText("ID " + item.suid);
                }
                if (item.in_room_id != 0) {
                    v_look_live.setVisibility(View.VISIBLE);
                    // The listener captures this row's item, so a recycled view that is bound
                    // again gets its new item's room.
                    v_look_live.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppRouter.enterLiveRoom(activity, item.in_room_id, 1);
                        }
                    });
                    // The iv_anim view must hold an AnimationDrawable, or this cast throws.
                    AnimationDrawable animationDrawable = (AnimationDrawable) iv_anim.getDrawable();
                    animationDrawable.start();
                } else {
                    v_look_live.setVisibility(View.GONE);
                }
                tv_rank_name.setText(item.name);
                UserViewUtils.setCharmLevelIcon(item.level, v_charm_level);
                // Hides the other level view, because the row layout contains both.
                v_wealth_level.setVisibility(View.GONE);
                break;

            case 2:
                tv_room_point.setText(item.pre_delta + "");
                if (item.suid == 0) {
                    tv_rank_number.setText("ID " + item.uid);
                } else {
                    tv_rank_number.setText("ID " + item.suid);
                }
                tv_point.setText("距前一名: ");
                if (item.in_room_id != 0) {
                    v_look_live.setVisibility(View.VISIBLE);
                    v_look_live.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppRouter.enterLiveRoom(activity, item.in_room_id, 1);
                        }
                    });
                    AnimationDrawable animationDrawable = (AnimationDrawable) iv_anim.getDrawable();
                    animationDrawable.start();
                } else {
                    v_look_live.setVisibility(View.GONE);
                }
                tv_rank_name.setText(item.name);
                UserViewUtils.setWealthLevelIcon(item.level, v_wealth_level);
                v_charm_level.setVisibility(View.GONE);
                break;

            case 3:
                tv_point.setText("距前一名: ");
                if (item.suid > 0) {
                    tv_rank_number.setText("ID " + item.suid);
                } else {
                    tv_rank_number.setText("ID " + item.uid);
                }
                tv_room_point.setText(item.pre_delta + "");
                // Only type 3 sets the room name's visibility here.
                tvRoomName.setVisibility(View.VISIBLE);
                tvRoomName.setText(item.name);
                v_look_live.setVisibility(View.GONE);
                v_wealth_level.setVisibility(View.GONE);
                v_charm_level.setVisibility(View.GONE);
                break;

            default:
                break;

        }

        View rankBg = holder.findView(R.id.v_rank_bg);
        TextView tv_gift_name = (TextView) holder.findView(R.id.tv_gift_name);
        SimpleDraweeView iv_gift_p = (SimpleDraweeView) holder.findView(R.id.iv_gift_p);
        TextView tv_gift_count = (TextView) holder.findView(R.id.tv_gift_count);
        View v_gift = holder.findView(R.id.v_gift);
        // Rows of every type except 4 highlight the current user's row. The white branch resets
        // backgrounds that recycled views may have kept from a highlighted row.
        if (rankType != 4) {
            if (item.uid == UserSession.getUid()) {
                rankBg.setBackgroundColor(Color.parseColor("#f9f2ff"));
            } else {
                rankBg.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            tv_gift_name.setVisibility(View.GONE);
            v_gift.setVisibility(View.GONE);
        } else {
            // The suffix is appended to the gift name, and a giftCount of 12 shows as x12.
            tv_gift_name.setText(item.gift_name + "之王");
            tv_gift_name.setVisibility(View.VISIBLE);
            ImageUtils.loadImage(iv_gift_p, item.gift_icon);
            tv_gift_count.setText("x" + item.giftCount + "");
            v_gift.setVisibility(View.VISIBLE);
            tv_rank_name.setText(item.name);
            // Type 4 fills the name and the wealth icon here because the switch has no case for
            // it.
            UserViewUtils.setWealthLevelIcon(item.level, v_wealth_level);
            v_charm_level.setVisibility(View.GONE);
        }
        // Set for every type, using the row's uid and name.
        iv_header_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppRouter.openProfileWithName(activity, item.uid, item.name);
            }
        });
    }
}
