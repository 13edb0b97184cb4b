/*
 * Binds each home room entry into the shared item_home layout for HomeFragment's list. A row shows
 * the title, a room number, the user count, a cover image, and optional animation, lock, medal and
 * coloured tag views. Tapping the title area opens the entry's room through AppRouter.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.butterfly.R;
import com.qk.butterfly.gson.HomeBaseInfo;
import com.qk.butterfly.view.activity.MyActivity;

public class HomeRoomAdapter extends HeaderFooterAdapter<HomeBaseInfo> {

    public HomeRoomAdapter(MyActivity activity) {
        super(activity);
    }

    /**
     * Every entry uses the same layout, whatever the view type or data.
     */
    @Override
    protected int getItemType(int viewType, HomeBaseInfo homeBaseInfo) {
        return R.layout.item_home;
    }

    @Override
    protected void convertItem(CommonViewHolder holder, final HomeBaseInfo item, int position) {
        ImageView ivAnim = (ImageView) holder.findView(R.id.iv_anim);
        // The layout's drawable must be an AnimationDrawable for this cast. It is started only for
        // entries with seat_num above zero.
        if (item.seat_num > 0) {
            ivAnim.setVisibility(View.VISIBLE);
            AnimationDrawable drawable = (AnimationDrawable) ivAnim.getDrawable();
            drawable.start();
        } else {
            ivAnim.setVisibility(View.GONE);
        }
        holder.setText2(R.id.tv_title, item.title);
        // The room number shows suid when it is positive and falls back to uid otherwise. Example:
        // suid 0 and uid 1234 shows "1234".
        if (item.suid > 0){
            holder.setText2(R.id.tv_room, item.suid + "");
        }else {
            holder.setText2(R.id.tv_room, item.uid + "");
        }
        holder.setText2(R.id.tv_number, item.user_count + "");

        ImageView ivRoomPwd = (ImageView) holder.findView(R.id.iv_room_pwd);
        if (item.is_pwd) {
            ivRoomPwd.setVisibility(View.VISIBLE);
        } else {
            ivRoomPwd.setVisibility(View.GONE);
        }
        ImageUtils.loadDefaultAvatar((SimpleDraweeView) holder.findView(R.id.iv_header), item.cover);
        SimpleDraweeView ivMedalBg = (SimpleDraweeView) holder.findView(R.id.iv_gold_bg);
        ImageView ivMedal = (ImageView) holder.findView(R.id.iv_gold_bg_medal);
        // The medal background and its overlay are shown or hidden together, depending on whether
        // medal_url is empty.
        if (TextUtils.isEmpty(item.medal_url)) {
            ivMedalBg.setVisibility(View.GONE);
            ivMedal.setVisibility(View.GONE);
        } else {
            ivMedalBg.setVisibility(View.VISIBLE);
            ivMedal.setVisibility(View.VISIBLE);
            ImageUtils.loadRoundedAvatar(ivMedalBg, item.medal_url, ScreenUtil.dpToPx(2));
        }
        TextView tvHomeTag = (TextView) holder.findView(R.id.iv_live_tag);
        if (!TextUtils.isEmpty(item.tag)) {
            tvHomeTag.setVisibility(View.VISIBLE);
            // An outline-only badge: a transparent fill, a 2dp corner radius and a half-dp stroke.
            // The stroke and text colour both come from tag_color, parsed as a colour string.
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.parseColor("#00000000"));
            bg.setCornerRadius(ScreenUtil.dpToPx(2));
            bg.setStroke(ScreenUtil.dpToPx(1) / 2, Color.parseColor(String.valueOf(item.tag_color)));
            tvHomeTag.setBackground(bg);
            tvHomeTag.setTextColor(Color.parseColor(String.valueOf(item.tag_color)));
            tvHomeTag.setText(item.tag);
        } else {
            tvHomeTag.setVisibility(View.GONE);
        }

        holder.setOnClickListener2(R.id.v_home_title, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Enters the room by room_id, not by the uid or suid shown in the row.
                AppRouter.enterLiveRoom(activity, item.room_id, 1);
            }

        });
    }

}
