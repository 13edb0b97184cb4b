/*
 * Adapter for the join list, in which each row shows a 1-based rank, avatar, nickname, gender
 * badge and age. When the adapter is checkable, unchecked rows get a button that sends a vote
 * request for that user in the background. A true result marks the item checked and refreshes the
 * list, which hides the button.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.butterfly.R;
import com.qk.butterfly.gson.LiveBlindJoidInfo;
import com.qk.butterfly.view.activity.MyActivity;

public class JoinListAdapter extends HeaderFooterAdapter<LiveBlindJoidInfo.JoinListClass> {

    private boolean checkable;


    public JoinListAdapter(MyActivity activity, boolean checkable) {
        super(activity);
        this.checkable = checkable;
    }

    @Override
    protected void convertItem(CommonViewHolder holder, final LiveBlindJoidInfo.JoinListClass item, final int position) {
        SimpleDraweeView iv_head = (SimpleDraweeView) holder.findView(R.id.iv_user_head);
        View tv_set_online = holder.findView(R.id.tv_set_online);
        // Rank is position plus one, so the first row shows 1.
        holder.setText2(R.id.tv_number, String.valueOf(position + 1));
        ImageUtils.loadDefaultAvatar(iv_head, item.head);
        holder.setText2(R.id.tv_user_name, item.nick_name);

        View view = holder.findView(R.id.v_gander_back);
        ImageView iv_gander = (ImageView) holder.findView(R.id.iv_gander);
        // Gender 1 gets the blue style and boy icon, and any other value gets the red style.
        if (item.gender == 1) {
            view.setBackgroundResource(R.drawable.shape_blue_round5);
            iv_gander.setImageResource(R.drawable.ic_online_boy);
        } else {
            view.setBackgroundResource(R.drawable.shape_red_round5);
            iv_gander.setImageResource(R.drawable.ic_online_gile);
        }
        holder.setText2(R.id.tv_online_age, "" + AppRouter.getAgeFromBirthday(item.birthday));
        // The button shows only when the adapter is checkable and the item is not yet checked.
        if (checkable) {
            if (item.isCheck) {
                tv_set_online.setVisibility(View.GONE);
            } else {
                tv_set_online.setVisibility(View.VISIBLE);
            }

        } else {
            tv_set_online.setVisibility(View.GONE);
        }

        // The listener is attached even when the button is hidden. It builds an AsyncLoadTask with
        // a progress message, whose background step calls requestBlindVote for this item's uid.
        tv_set_online.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AsyncLoadTask(activity, true, "上麦中...") {
                    @Override
                    protected Object doInBackground() {
                        return LiveRoomManager.getInstance().requestBlindVote(item.uid);
                    }

                    @Override
                    protected void onResult(View inLoading, Object result) {
                        // Only a true result changes state: isCheck is set, and the refresh then
                        // hides this row's button.
                        if ((Boolean) result) {
                            item.isCheck = true;
                            notifyDataSetChanged();
                        }
                    }
                };
            }
        });
    }

    @Override
    protected int getItemType(int position, LiveBlindJoidInfo.JoinListClass item) {
        // Every row uses the same layout, whatever its position or item.
        return R.layout.item_platoon;
    }

}
