/*
 * Binds the online users of a live room to rows in a dialog, showing avatar, name, role badges,
 * seat, levels, gender, age and a rank number. The mode given at construction decides whether each
 * row offers a seat button and which LiveRoomManager call that button makes. The call runs in an
 * AsyncLoadTask, and its result is written back into the user object before notifyDataSetChanged
 * redraws the list. A click anywhere on the row hands the uid to the UserClickListener.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.butterfly.R;
import com.qk.butterfly.gson.LiveOnlineUserInfo;
import com.qk.butterfly.view.activity.MyActivity;

public class OnlineUserAdapter extends HeaderFooterAdapter<LiveOnlineUserInfo.UserInfo>
{
    private UserClickListener listener;
    /**
     * Modes 1 and 2 show the seat button; mode 2 also hides it for the session user and uses the
     * swap variant of the seat call.
     */
    private int mode;
    /**
     * The user whose row never shows the seat button.
     */
    private long currentUid;

    public interface UserClickListener
    {
        void onUserClick(long uid);
    }

    public OnlineUserAdapter(MyActivity activity, int mode, UserClickListener listener, long currentUid)
    {
        super(activity);
        this.mode = mode;
        this.listener = listener;
        this.currentUid = currentUid;
    }

    @Override
    protected int getItemType(int i, LiveOnlineUserInfo.UserInfo obj)
    {
        // Every row uses the same layout.
        return R.layout.item_dialog_get_online;
    }

    @Override
    protected void convertItem(CommonViewHolder holder, final LiveOnlineUserInfo.UserInfo user, int position)
    {

        ImageUtils.loadDefaultAvatar((SimpleDraweeView) holder.findView(R.id.iv_user_head), user.head);
        holder.setText2(R.id.tv_user_name, user.name);

        ImageView roomLeader = (ImageView) holder.findView(R.id.iv_room_leader);
        ImageView roomManage = (ImageView) holder.findView(R.id.iv_room_manage);
        TextView roomOnline = (TextView) holder.findView(R.id.iv_room_online);

        // Flag 0 shows the leader badge and flag 1 the manager badge; any other value shows
        // neither.
        if (user.flag == 0)
        {
            roomLeader.setVisibility(View.VISIBLE);
        }
        else
        {
            roomLeader.setVisibility(View.GONE);
        }

        if (user.flag == 1)
        {
            roomManage.setVisibility(View.VISIBLE);
        }
        else
        {
            roomManage.setVisibility(View.GONE);
        }

        // Status 1 means seated, and the label shows the seat number before "麦", such as "3麦" for
        // seat 3.
        if (user.status == 1)
        {
            roomOnline.setVisibility(View.VISIBLE);
            roomOnline.setText(user.seat_order + "麦");
        }
        else
        {
            roomOnline.setVisibility(View.GONE);
        }

        View setOnline = holder.findView(R.id.tv_set_online);
        // The button is shown first, then each of the three checks below can hide it, and any one
        // of them is enough.
        if (mode == 1 || mode == 2)
        {
            setOnline.setVisibility(View.VISIBLE);

            if (user.uid == currentUid)
            {
                setOnline.setVisibility(View.GONE);
            }

            if (mode == 2 && user.uid == UserSession.getUid())
            {
                setOnline.setVisibility(View.GONE);
            }

            if (user.status == 1)
            {
                setOnline.setVisibility(View.GONE);
            }

            setOnline.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    new AsyncLoadTask(activity, "正在操作...")
                    {
                        @Override
                        protected Object doInBackground()
                        {
                            // Mode 1 asks for a seat directly; mode 2 uses the swap call. Both
                            // pass 12 and 0L as given.
                            if (mode == 1)
                            {
                                return LiveRoomManager.getInstance().getSeatOrder(user.uid, 12, 0L);
                            }

                            return LiveRoomManager.getInstance().getSeatOrderAfterSwap(user.uid, 12, 0L);
                        }

                        @Override
                        protected void onResult(View v, Object obj)
                        {
                            Integer order = (Integer) obj;
                            // A positive order marks the user seated at that order; zero or less
                            // marks them not seated.
                            if (order > 0)
                            {
                                user.status = 1;
                                user.seat_order = order;
                            }
                            else
                            {
                                user.status = 0;
                            }
                            // The redraw re-binds this row from the updated user, which shows the
                            // seat label and hides the button.
                            notifyDataSetChanged();
                        }
                    };
                }
            });
        }
        else
        {
            setOnline.setVisibility(View.GONE);
        }

        holder.setOnClickListener2(R.id.v_all_user, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.onUserClick(user.uid);
            }
        });

        ImageView level = (ImageView) holder.findView(R.id.iv_online_level);
        UserViewUtils.setCharmLevelImage(user.charm_level, level);

        ImageView wheal = (ImageView) holder.findView(R.id.iv_online_wheal);
        UserViewUtils.setWealthLevelImage(user.wealth_level, wheal);

        View titleBack = holder.findView(R.id.v_level_title);
        UserViewUtils.setLevelTitle(user.wealth_level, user.gender, titleBack);

        View genderBack = holder.findView(R.id.v_gander_back);
        ImageView genderIcon = (ImageView)holder.findView(R.id.iv_gander);
        // Gender 1 gets the blue style and boy icon; any other value gets the red style.
        if(user.gender == 1)
        {
            genderBack.setBackgroundResource(R.drawable.shape_blue_round5);
            genderIcon.setImageResource(R.drawable.ic_online_boy);
        }
        else
        {
            genderBack.setBackgroundResource(R.drawable.shape_red_round5);
            genderIcon.setImageResource(R.drawable.ic_online_gile);
        }

        holder.setText2(R.id.tv_online_age, ""+AppRouter.getAgeFromBirthday(user.birthday));

        // Rank numbers start at 1, so position 0 shows "1".
        holder.setText2(R.id.tv_number,String.valueOf(position+1));
    }
}
