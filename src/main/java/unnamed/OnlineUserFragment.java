/*
 * Shows the users in the live room that LiveRoomManager tracks, and opens a profile card for a
 * tapped user. initViews sets up the pull-to-refresh list and two manager callbacks. initData
 * waits 1.5 seconds, fetches the users through an AsyncLoadTask and builds the adapter with a mode
 * taken from the session and the room id. Tapping a row calls showUserCard, which fetches the
 * profile inside a TaskRunner Runnable and then fills one shared dialog through handler, reusing
 * it for every later tap. onRefresh later pushes fresh data into that same adapter.
 */
package unnamed;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.butterfly.R;
import com.qk.butterfly.gson.LiveOnlineUserInfo;
import com.qk.butterfly.main.adapter.recyclerview.XRecyclerView;
import com.qk.butterfly.module.me.ProfileActivity;

/**
 * Shows the users in the current live room and builds the user card opened by tapping a row. Its
 * onRefresh() re-fetches the list into the existing adapter; onLoadMore() does nothing.
 */
public class OnlineUserFragment extends BaseFragment implements
        XRecyclerView.LoadingListener {
    private XRecyclerView recyclerView;
    /**
     * Stays null until the first initData result arrives; onRefresh checks for null and skips the
     * list update before then.
     */
    private OnlineUserAdapter onlineAdapter;
    private TextView onlineCountView;

    /**
     * Built on the first successful card load and reused for every later user. Each showUserCard
     * call rebinds every view and listener on it before calling show().
     */
    protected BaseDialog userCardDialog;

    /** Text colours of the follow button as built from the layout, captured with the card. */
    private ColorStateList followDefaultColors;

    /**
     * Supplies roomId, the fetch calls and the reset and message listeners that the card's buttons
     * call.
     */
    private LiveRoomManager liveManager = LiveRoomManager.getInstance();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        attachLayout(R.layout.fragment_live_online, false);
    }

    @Override
    protected void initViews() {
        // rootView is the layout that onCreate attached.
        recyclerView = (XRecyclerView) rootView
                .findViewById(R.id.rcv_online_user);
        onlineCountView = (TextView) rootView
                .findViewById(R.id.tv_online_number);

        LayoutManagerHelper.setLinearLayoutManager(activity, recyclerView,
                true);

        // Pull-to-refresh reaches onRefresh() through the listener set below. Loading more is
        // switched off, which matches the empty onLoadMore().
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(false);

        recyclerView.setLoadingListener(this);

        // A pushed count overwrites the label that initData and onRefresh() set from the fetched
        // list size, and the reverse is also true.
        LiveRoomManager.getInstance().setStateListener(new LiveRoomManager.StateListener() {
            @Override
            public void onStateChanged(int onlineCount) {
                onlineCountView.setText("在线 ( " + onlineCount + " ) ");
            }
        });

        // On a close event the whole first load runs again, including the 1.5 second delay, and a
        // fresh adapter replaces the current one.
        LiveRoomManager.getInstance().setCloseListener(new LiveRoomManager.CloseListener() {

            @Override
            public void onClose() {
                initData();
            }
        });
    }

    @Override
    protected void initData() {
        // The fetch is posted to handler with a 1500 ms delay, so onlineAdapter stays null until
        // it finishes.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new AsyncLoadTask(activity, false) {
                    @Override
                    protected Object doInBackground() {
                        // Returns the fetched LiveOnlineUserInfo, which onResult receives and
                        // casts.
                        return liveManager.fetchOnlineUsers();
                    }

                    @Override
                    protected void onResult(View parent, Object result) {
                        LiveOnlineUserInfo userInfo = (LiveOnlineUserInfo) result;

                        // Mode is 1 when the signed-in uid equals the room id, otherwise 1000, and
                        // identity 1 overrides either value with 2. Example: uid 5 in room 5 with
                        // identity 0 gives 1; uid 7 in room 5 with identity 1 gives 2.
                        int mode = UserSession.getUid() == liveManager.roomId ? 1 : 1000;

                        if (userInfo.identity == 1)
                            mode = 2;

                        // The label changes only for a non-empty list, so an empty or null list
                        // keeps the previous text, including a count pushed by the state listener.
                        if (userInfo.list != null && userInfo.list.size() > 0) {
                            onlineCountView.setText("在线 ( "
                                    + userInfo.list.size() + " ) ");
                        }

                        // Each run builds a new adapter. Rows report taps by user id, which go
                        // straight to showUserCard.
                        onlineAdapter = new OnlineUserAdapter(activity, mode,
                                new OnlineUserAdapter.UserClickListener() {
                            @Override
                            public void onUserClick(long userId) {
                                showUserCard(userId);
                            }
                        }, liveManager.roomId);

                        recyclerView.setAdapter(onlineAdapter);
                        // The data is set after the adapter is attached to the list.
                        onlineAdapter.setData(userInfo.list);
                    }
                };
            }
        }, 1500);
    }


    /**
     * Fetches the user's profile for the current room inside a TaskRunner Runnable and fills and
     * shows the card only when the result is non-null and its uid equals the requested id. Any
     * other result ends the request with no feedback. An id of zero or below is rejected with a
     * toast before any fetch starts.
     */
    protected void showUserCard(final long userId) {
        if (userId <= 0) {
            ToastUtils2.show2("蝶声号错误");
            return;
        }

        TaskRunner.executeTimed(new Runnable() {
            @Override
            public void run() {
                final KickedUser user = UserInfoManager
                        .getInstance().getProfileDetail(liveManager.roomId,
                                userId);
                if (user != null && user.uid == userId) {
                    // All view work is posted back through handler, never done inside the fetch
                    // Runnable.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // On first use the dialog is built and the follow button's colours
                            // from the layout are saved, so later cards can undo the colour that a
                            // successful follow applies.
                            if (userCardDialog == null) {
                                userCardDialog = new BaseDialog(activity, true,
                                        R.layout.dialog_live_user);
                                followDefaultColors = ((TextView) userCardDialog
                                        .findViewById(R.id.tv_follow)).getTextColors();
                                // The outside area only cancels the dialog, so one listener set at
                                // creation covers every reuse.
                                userCardDialog.findViewById(R.id.v_out)
                                        .setOnClickListener(
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(
                                                            View v) {
                                                        userCardDialog
                                                                .cancel();
                                                    }
                                                });
                            }
                            // Every binding below overwrites what the previous user left on the
                            // same reused views.
                            synchronized (userCardDialog) {
                                SimpleDraweeView avatar = (SimpleDraweeView) userCardDialog
                                        .findViewById(R.id.iv_head);
                                TextView nameView = (TextView) userCardDialog
                                        .findViewById(R.id.tv_name);
                                final TextView followBtn = (TextView) userCardDialog
                                        .findViewById(R.id.tv_follow);
                                final TextView atBtn = (TextView) userCardDialog
                                        .findViewById(R.id.tv_at);
                                TextView profileBtn = (TextView) userCardDialog
                                        .findViewById(R.id.tv_profile);
                                final TextView giveBtn = (TextView) userCardDialog
                                        .findViewById(R.id.tv_give);
                                final View giveLineView = userCardDialog
                                        .findViewById(R.id.v_line_give);
                                final TextView tvId = (TextView) userCardDialog
                                        .findViewById(R.id.tv_user_id);
                                final SimpleDraweeView userInviteIv = (SimpleDraweeView) userCardDialog
                                        .findViewById(R.id.iv_user_invite);
                                // A displayId of 0 falls back to the requested id. Example:
                                // displayId 0 and userId 42 shows "ID: 42".
                                if (user.displayId != 0) {
                                    tvId.setText("ID: " + user.displayId);
                                } else {
                                    tvId.setText("ID: " + userId);
                                }

                                // Both branches set visibility, so one user's invite icon never
                                // carries over to a user without one.
                                if (!TextUtils.isEmpty(user.inviteIcon)) {
                                    ImageUtils.loadImage(userInviteIv, user.inviteIcon);
                                    userInviteIv.setVisibility(View.VISIBLE);
                                } else {
                                    userInviteIv.setVisibility(View.GONE);
                                }
                                ImageUtils.loadDefaultAvatar(avatar,
                                        user.head);
                                // Closes the card first, then opens ProfileActivity with the same
                                // uid and name extras that the profile button sends.
                                avatar.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (userCardDialog != null) {
                                            userCardDialog.cancel();
                                        }

                                        Intent intent = new Intent(activity,
                                                ProfileActivity.class);
                                        intent.putExtra("uid", userId);
                                        intent.putExtra("name", user.name);
                                        activity.startActivity(intent);
                                    }
                                });

                                // Long presses on the avatar are handled by UserInfoManager with
                                // the same id and name.
                                UserInfoManager.getInstance().setOnUserLongClick(activity, avatar, userId, user.name);

                                nameView.setText(user.name);

                                // Applied to the follow button only after a successful follow; the
                                // reset further down restores the saved default colours for the
                                // next card.
                                final int textColor1 = Color
                                        .parseColor("#9064e5");

                                View v1 = userCardDialog
                                        .findViewById(R.id.v_sex);
                                UserViewUtils.setOnlineBackground(user.gender, v1);
                                View v2 = userCardDialog.findViewById(R.id.v_bg_sex);
                                // Gender 1 gets the blue shape; any other value gets the red one.
                                if(user.gender == 1)
                                    v2.setBackgroundResource(R.drawable.shape_blue_round5);
                                else
                                    v2.setBackgroundResource(R.drawable.shape_red_round5);

                                TextView tvAge = (TextView) userCardDialog.findViewById(R.id.tv_age);
                                // The age is worked out from the birthday by AppRouter and shown
                                // as plain text.
                                tvAge.setText("" + AppRouter.getAgeFromBirthday(user.birthday));

                                UserViewUtils.setWealthLevelIcon(user.wealthLevel, userCardDialog.findViewById(R.id.v_wealth_level));
                                UserViewUtils.setCharmLevelIcon(user.charmLevel, userCardDialog.findViewById(R.id.v_charm_level));
                                UserViewUtils.setLevelTitle(user.wealthLevel, user.gender, userCardDialog.findViewById(R.id.v_level_title));

                                // Resets the colour first, so a card opened after following
                                // someone else does not keep the followed colour.
                                followBtn.setTextColor(followDefaultColors);

                                // A relation of 1 or less counts as not followed and gets an
                                // enabled button with a follow listener. Higher values show the
                                // followed text with the button disabled.
                                if (user.relation <= 1) {
                                    followBtn.setText("关注TA");
                                    followBtn.setEnabled(true);
                                    followBtn
                                            .setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {

                                                    final int textColor = textColor1;
                                                    AppRouter
                                                            .toggleFollow(
                                                                    activity,
                                                                    userId,
                                                                    true,
                                                                    new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            try {
                                                                                // Writes 3 when ApiManager's both flag is set,
                                                                                // otherwise 2. Both values are above 1, the same
                                                                                // range that the followed branch covers. Any
                                                                                // exception while updating the button is only
                                                                                // printed.
                                                                                user.relation = ApiManager
                                                                                        .getInstance().both ? 3
                                                                                        : 2;
                                                                                followBtn
                                                                                        .setText("已关注");
                                                                                followBtn
                                                                                        .setTextColor(textColor);
                                                                                followBtn
                                                                                        .setEnabled(false);
                                                                            } catch (Exception e) {
                                                                                e.printStackTrace();
                                                                            }
                                                                        }
                                                                    },
                                                                    null, true);
                                                }
                                            });
                                } else {
                                    // No listener is replaced here, but a disabled view does not
                                    // deliver clicks, so a listener left from an earlier card
                                    // cannot fire.
                                    followBtn.setText("已关注");
                                    followBtn.setEnabled(false);

                                }

                                // Closes the card, calls resetListener.onReset(), then passes the
                                // user's name to messageListener.onText. Either listener may be
                                // null and is then skipped.
                                atBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (userCardDialog != null) {
                                            userCardDialog.cancel();
                                        }

                                        if (liveManager.resetListener != null) {
                                            liveManager.resetListener.onReset();
                                        }

                                        if (liveManager.messageListener != null) {
                                            liveManager.messageListener.onText(user.name);
                                        }
                                    }
                                });

                                // Unlike the avatar tap, this path leaves the card open behind the
                                // profile screen.
                                profileBtn
                                        .setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(
                                                        activity,
                                                        ProfileActivity.class);
                                                intent.putExtra("uid", userId);
                                                intent.putExtra("name", user.name);
                                                activity.startActivity(intent);
                                            }
                                        });

                                // Closes the card, then opens the submit chooser for this user id.
                                userCardDialog
                                        .findViewById(R.id.tv_report)
                                        .setOnClickListener(
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        if (userCardDialog != null) {
                                                            userCardDialog
                                                                    .cancel();
                                                        }
                                                        DialogFactory
                                                                .showSubmitChooser(
                                                                        activity,
                                                                        userId);
                                                    }
                                                });
                                // The gift row shows for the room owner's card or when giftFlag is
                                // 1, but never on the signed-in user's own card. Example: roomId
                                // 5, own uid 9 and userId 5 shows it; userId 9 hides it even with
                                // giftFlag 1.
                                if (userId == liveManager.roomId
                                        || user.giftFlag == 1) {
                                    if (userId == UserSession.getUid()) {
                                        giveLineView.setVisibility(View.GONE);
                                        giveBtn.setVisibility(View.GONE);
                                    } else {
                                        giveLineView.setVisibility(View.VISIBLE);
                                        giveBtn.setVisibility(View.VISIBLE);

                                        // Closes the card, calls onReset, then
                                        // messageListener.onMessage with the id and name; null
                                        // listeners are skipped.
                                        giveBtn.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                if (userCardDialog != null) {
                                                    userCardDialog.cancel();
                                                }

                                                if (liveManager.resetListener != null) {
                                                    liveManager.resetListener.onReset();
                                                }
                                                if (liveManager.messageListener != null) {
                                                    liveManager.messageListener.onMessage(userId,
                                                            user.name);
                                                }

                                            }
                                        });
                                    }
                                } else {
                                    // Hidden in this branch too, so a row shown for the previous
                                    // user does not stay visible.
                                    giveLineView.setVisibility(View.GONE);
                                    giveBtn.setVisibility(View.GONE);
                                }

                                // Shown only after every view on the reused dialog has been
                                // rebound.
                                userCardDialog.show();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Refresh path. It reuses onlineAdapter instead of building a new one; until initData's result
     * has created the adapter, the list is left alone.
     */
    @Override
    public void onRefresh() {
        new AsyncLoadTask(activity, false) {
            @Override
            protected Object doInBackground() {
                return liveManager.fetchOnlineUsers();
            }

            @Override
            protected void onResult(View parent, Object result) {
                LiveOnlineUserInfo userInfo = (LiveOnlineUserInfo) result;

                // An empty or null list leaves the current count label unchanged.
                if (userInfo.list != null && userInfo.list.size() > 0) {
                    onlineCountView.setText("在线 ( "
                            + userInfo.list.size() + " ) ");
                }

                if (onlineAdapter != null) {
                    onlineAdapter.setData(userInfo.list);
                }
                // Ends the pull indicator whether or not an adapter exists yet.
                recyclerView.refreshComplete();
            }

            @Override
            protected void onBeforeShow(View root) {
                // This hook also ends the pull indicator.
                recyclerView.refreshComplete();
            }
        };
    }

    /**
     * Empty; loading more is switched off in initViews.
     */
    @Override
    public void onLoadMore() {

    }

}
