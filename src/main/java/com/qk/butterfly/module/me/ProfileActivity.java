/*
 * Shows one user's profile page, either the signed-in user's own page or another user's. The
 * target uid, the isSelf flag and the name come from the intent in checkIntent. initData looks up
 * the views, sets listeners and hides the controls meant for other users when the page is the
 * user's own. initListeners first draws any cached UserInfo4, then refreshes it on a background
 * task and posts cleanupOnce back to the handler so the views are redrawn. The follow, block,
 * photo-delete and room-entry actions all act on the shared userInfo field.
 */
package com.qk.butterfly.module.me;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.butterfly.R;
import com.qk.butterfly.gson.GoldCovertInfo;
import com.qk.butterfly.main.adapter.recyclerview.XRecyclerView;
import com.qk.butterfly.view.CustomScrollView;
import com.qk.butterfly.view.MyGridView;
import com.qk.butterfly.view.activity.MyActivity;

import java.util.Arrays;
import java.util.List;

import unnamed.ApiManager;
import unnamed.AppEventManager;
import unnamed.AppRouter;
import unnamed.Constants;
import unnamed.DialogFactory;
import unnamed.AsyncLoadTask;
import unnamed.HeaderFooterAdapter;
import unnamed.GiftAdapter;
import unnamed.MessageManager;
import unnamed.ImageUtils;
import unnamed.RecordManager;
import unnamed.ChatActionCallback;
import unnamed.PhotoAdapter;
import unnamed.UserInfo4;
import unnamed.PromptDialog;
import unnamed.LayoutManagerHelper;
import unnamed.UserViewUtils;
import unnamed.ScreenUtil;
import unnamed.UserSession;
import unnamed.TaskRunner;
import unnamed.RemoteApi;
import unnamed.UrlCountInfo;
import unnamed.UserDataManager;
import unnamed.UserInfoManager;
import unnamed.ToastUtils2;
import unnamed.WebLauncher;
import unnamed.ClipboardHelper;

/**
 * 用户详情页面
 */
public class ProfileActivity extends MyActivity implements View.OnClickListener {

    /**
     * 个人资料管理
     */
    private UserInfoManager profileManager = UserInfoManager.getInstance();
    private SimpleDraweeView headAvatar, coverImage, inviteIcon;
    private TextView uidText, nameText, noteText, charmText, copyText;
    /**
     * 性别、年龄、星座
     */
    private View sexView, liangView;
    private TextView ageText, starSignText;
    /**
     * 等级
     */
    private View wealthLevelView, charmLevelView, levelTitleView;
    /**
     * 关注、粉丝
     */
    private TextView fansText, followingText, charmNumText, levelText;
    /**
     * 已关注、未关注
     */
    private View followTaView, hasFollowView, followView, messageView, followLine;
    private View roomTaView, giftRecordView;
    /**
     * 不是自己时，底部TA的tab布局
     */
    private View buttonView;
    private View picsView, meNothingView;
    private GiftAdapter giftAdapter;
    private PhotoAdapter picsAdapter;
    private MyGridView giftGrid;
    private XRecyclerView picsRecycler;
    private CustomScrollView scrollView;
    private View topBgView;
    //目标用户的姓名
    private String userName;
    /**
     * uid is the profile being shown. fromUid is read from the "from_uid" extra, with 0 when the
     * extra is missing.
     */
    private long uid, fromUid;
    /**
     * Decides which title-bar action appears, whether the guest-only buttons are hidden, and
     * whether refreshed data is written back into UserSession.
     */
    private boolean isSelf;
    private AlphaAnimation showAnimation, hideAnimation;
    /**
     * 目标用户的资料
     */
    private UserInfo4 userInfo;
    /**
     * Set to this in initData and cleared in onDestroy. The finish listener closes the page only
     * while this is non-null.
     */
    public ProfileActivity activity2;
    /**
     * Holds the first non-empty gift list seen by cleanupOnce. While it is null, each redraw
     * checks userInfo.giftList again.
     */
    public List<UrlCountInfo> giftList = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPage(R.layout.activity_profile);
    }

    @Override
    public boolean checkIntent(Intent intent) {
        // A missing "uid" extra falls back to the signed-in uid, so an empty intent opens the
        // user's own page.
        uid = intent.getLongExtra("uid", UserSession.getUid());
        fromUid = intent.getLongExtra("from_uid", 0);
        isSelf = uid == UserSession.getUid();
        // On one's own page the name comes from the session profile and the "name" extra is
        // ignored. A null result is turned into "" just below.
        userName = isSelf ? UserSession.getProfile().name : intent.getStringExtra("name");
        if (userName == null) {
            userName = "";
        }
        return true;
    }

    @Override
    public void initViews() {
        View coverView = findViewById(R.id.v_cover);
        // Sizes the cover from the design value 314, passed to ScreenUtil. The touch listener in
        // initData resets the cover to ScreenUtil.scaleWidth(314) when a drag ends.
        ScreenUtil.setLayoutSize(coverView.getLayoutParams(), 0, 314);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initData() {
        activity2 = this;
        // The title-bar right slot gets the text "编辑" on one's own page and the more-menu icon
        // otherwise. onClickTopRight branches on the same isSelf flag.
        Object rightTitle = isSelf ? "编辑" : R.drawable.ic_me_show_more;
        showTip(null, rightTitle);

        nameText = findViewById(R.id.tv_name);

        final View coverView = findViewById(R.id.v_cover);
        topBgView = findViewById(R.id.v_top_bg);
        scrollView = findViewById(R.id.sv_body);

        coverImage = findViewById(R.id.iv_cover);

        // 他人的主页才有的按钮
        followTaView = findViewById(R.id.tv_follow_ta);
        followLine = findViewById(R.id.v_follow_line);
        roomTaView = findViewById(R.id.tv_room_ta);

        buttonView = findViewById(R.id.v_button);

        fansText = findViewById(R.id.tv_fans_number);
        followingText = findViewById(R.id.tv_follow_number);
        headAvatar = findViewById(R.id.iv_head);
        uidText = findViewById(R.id.tv_me_uid);
        noteText = findViewById(R.id.tv_me_note);
        charmText = findViewById(R.id.tv_charm_number);
        meNothingView = findViewById(R.id.v_me_nothing);
        copyText = findViewById(R.id.tv_copy);

        // 和他人关系的按钮
        followView = findViewById(R.id.v_is_follow);
        hasFollowView = findViewById(R.id.v_has_follow);
        messageView = findViewById(R.id.v_is_message);

        sexView = findViewById(R.id.v_sex);
        // The sex badge and age text stay hidden until cleanupOnce has user data. cleanupOnce
        // makes the sex badge visible again.
        sexView.setVisibility(View.GONE);
        liangView = findViewById(R.id.v_me_liang);
        ageText = findViewById(R.id.tv_age);
        ageText.setVisibility(View.GONE);

        starSignText = findViewById(R.id.tv_star_sign);
        wealthLevelView = findViewById(R.id.v_wealth_level);
        charmLevelView = findViewById(R.id.v_charm_level);
        levelTitleView = findViewById(R.id.v_level_title);

        giftGrid = findViewById(R.id.gv_gift_list);
        giftRecordView = findViewById(R.id.v_gift_record);

        inviteIcon = findViewById(R.id.iv_user_invite);
        charmNumText = findViewById(R.id.tv_charm_num);
        levelText = findViewById(R.id.tv_level_num);

        // 用户的照片
        picsView = findViewById(R.id.v_pics);
        picsRecycler = (XRecyclerView) findViewById(R.id.rcv_pics);

        giftAdapter = new GiftAdapter(activity);
        giftGrid.setAdapter(giftAdapter);

        copyText.setOnClickListener(this);
        messageView.setOnClickListener(this);
        roomTaView.setOnClickListener(this);
        giftRecordView.setOnClickListener(this);
        followTaView.setOnClickListener(this);

        /* 用户照片 */
        picsRecycler.setPullRefreshEnabled(false);
        picsRecycler.setLoadingMoreEnabled(false);
        coverImage.setOnClickListener(this);

        // A 4-column grid with refresh and load-more turned off, so the whole album shows at once.
        LayoutManagerHelper.setGridLayoutManager(activity, picsRecycler, false, 4);
        picsAdapter = new PhotoAdapter(activity);
        picsRecycler.setAdapter(picsAdapter);

        // 如果是用户自己的
        if (isSelf) {
            // Own page: the room, follow and bottom-button controls are hidden, and the
            // gift-record entry is shown instead.
            roomTaView.setVisibility(View.GONE);
            followTaView.setVisibility(View.GONE);
            followLine.setVisibility(View.GONE);

            buttonView.setVisibility(View.GONE);
            giftRecordView.setVisibility(View.VISIBLE);
        }

        scrollView.setOnScrollListener(new CustomScrollView.OnScrollListener() {
            @Override
            public void onScrollChanged(CustomScrollView scrollView, int x, int y, int oldX, int oldY) {
                // The threshold is 80dp converted to pixels. The top background fades in only when
                // a scroll crosses it going down, and fades out only when a scroll crosses it
                // going up.
                int baseY = ScreenUtil.dpToPx(80);
                // For example, with a threshold of 240px, scrolling from 200 to 260 starts the
                // fade-in. Scrolling from 260 to 300 does nothing. Each animation is built lazily
                // once and reused.
                if (oldY < baseY && y >= baseY) {
                    if (showAnimation == null) {
                        showAnimation = new AlphaAnimation(0, 1);
                        showAnimation.setDuration(300);
                    }
                    topBgView.setVisibility(View.VISIBLE);
                    topBgView.startAnimation(showAnimation);
                } else if (oldY >= baseY && y < baseY) {
                    if (hideAnimation == null) {
                        hideAnimation = new AlphaAnimation(1, 0);
                        hideAnimation.setDuration(300);
                    }
                    topBgView.startAnimation(hideAnimation);
                    topBgView.setVisibility(View.GONE);
                }
            }
        });

        scrollView.setOnTouchListener(new View.OnTouchListener() {
            boolean dragging;
            float startY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_DOWN has no break, so it resets dragging and then runs the MOVE logic. If
                // the page is already at the top, the drag start is taken from the down event
                // itself.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        dragging = false;
                    case MotionEvent.ACTION_MOVE:
                        // A drag only begins while the scroll view sits at scrollY 0. Its starting
                        // Y is recorded once, on the first such event.
                        if (!dragging &&
                                scrollView.getScrollY() == 0) {
                            startY = event.getRawY();
                            dragging = true;
                        }
                        if (dragging) {
                            float offsetY = event.getRawY() - startY;
                            ViewGroup.LayoutParams params = coverView.getLayoutParams();
                            // Only downward pulls stretch the cover, by the pull distance divided
                            // by 2.5. For example, a 100px pull adds 40px. An upward offset adds
                            // 0.
                            params.height = ScreenUtil.scaleWidth(314) + (int) (offsetY > 0 ? offsetY / 2.5 : 0);
                            coverView.requestLayout();
                        }
                        break;
                    // Releasing the finger snaps the cover back to its base height and ends the
                    // drag.
                    case MotionEvent.ACTION_UP:
                        dragging = false;
                        ViewGroup.LayoutParams params = coverView.getLayoutParams();
                        params.height = ScreenUtil.scaleWidth(314);
                        coverView.requestLayout();
                        break;
                }
                // Returning false leaves the event to the scroll view, so normal scrolling still
                // works during the stretch.
                return false;
            }
        });

        picsAdapter.setOnItemLongClickListener(new HeaderFooterAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View itemView, Object object, final int position) {
                // Only users with role (rank) 1 may delete photos.
                if (userInfo.rank != 1)
                    return;

                // Asks for confirmation first. The background call runs only from the dialog's
                // confirm button.
                new PromptDialog(activity, true, "删照片", "确认删除该照片消息吗？", "取消", "删除",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 异步删除照片
                                new AsyncLoadTask(activity, "删除中...", true) {
                                    @Override
                                    public Object doInBackground() {
                                        // Runs off the UI thread while AsyncLoadTask shows
                                        // "删除中...". The tapped album index is sent as a string.
                                        return ApiManager.getInstance().submitReportDetail(
                                                userInfo.uid, 0, 6, "", 0, 0, "", position + "");
                                    }

                                    @Override
                                    public void onResult(View view, Object result) {
                                        // The result is cast to Boolean. Only a true result
                                        // removes the local album entry at the same position and
                                        // refreshes the grid.
                                        if ((Boolean) result) {
                                            ToastUtils2.show2("该照片已删除");
                                            // 删除数据重新刷新页面
                                            userInfo.album.remove(position);
                                            picsAdapter.notifyDataSetChanged();
                                        }
                                    }
                                };
                            }
                        }, true).show();
            }
        });

        // Long-pressing the name opens the user-update dialog, but only when userInfo.rank is 1.
        nameText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (userInfo.rank != 1)
                    return false;
                DialogFactory.showUserUpdateDialog(activity, userInfo.uid, new RefreshCallback() {
                    @Override
                    public void onDone() {
                        // After the dialog reports done, the refresh uses the same sequence as
                        // initListeners: update from the server off the UI thread, write the
                        // session profile if it is one's own page, then redraw on the handler.
                        TaskRunner.executeTimed(new Runnable() {
                            @Override
                            public void run() {
                                if (profileManager.updateUser(uid, userInfo)) {
                                    // Skips the redraw when the page is already closing, so views
                                    // are not touched after finish.
                                    if (isFinishing()) {
                                        return;
                                    }
                                    try {
                                        if (isSelf) {
                                            UserSession.setProfile(userInfo);
                                            userInfo.saveProfile();
                                        }
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    cleanupOnce();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    }
                }).show();
                // Returns false, so the long press is not marked as consumed.
                return false;
            }
        });

        picsAdapter.setOnItemClickListener(new HeaderFooterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, Object object, int position) {
                // Taps before any data has loaded, or with no album, are ignored.
                if (userInfo == null ||
                        userInfo.album == null) {
                    return;
                }

                try {
                    // Builds the browser's image list from the whole album, so the browser can
                    // swipe to the other photos. Each entry is passed through
                    // AppRouter.stripImageSuffix. An empty album leaves images null, and the
                    // browser is not opened.
                    int size = userInfo.album.size();
                    String[] images = null;
                    if (size > 0) {
                        images = new String[size];
                        for (int i = 0; i < size; i++) {
                            images[i] = AppRouter.stripImageSuffix(userInfo.album.get(i));
                        }
                    }
                    if (images != null) {
                        ImageUtils.openImageBrowser(activity, position, images);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Registers a page-wide finish hook with AppEventManager. onDestroy sets it back to null.
        AppEventManager.getInstance().setFinishListener(new AppEventManager.FinishListener() {
            @Override
            public void onFinish() {
                // 关闭页面
                if (null != activity2) {
                    finish();
                }
            }
        });
    }

    @Override
    public void initListeners() {
        // Reads the cached profile first, so the page can draw right away before any network call.
        userInfo = profileManager.getUser(uid);

        // With no cached copy, an empty UserInfo4 is created for updateUser to fill. The page
        // stays blank until that refresh succeeds.
        if (userInfo == null) {
            // 失败则创建一个新对象
            userInfo = new UserInfo4();
        } else {
            // Must run after initData, because cleanupOnce writes into the views looked up there.
            cleanupOnce();
        }

        TaskRunner.executeTimed(new Runnable() {
            @Override
            public void run() {
                // updateUser fills userInfo in place. Nothing is redrawn when it returns false.
                if (profileManager.updateUser(uid, userInfo)) {
                    if (isFinishing()) {
                        return;
                    }
                    try {
                        // Only one's own profile is pushed into UserSession and saved, so the
                        // session copy follows what the page shows.
                        if (isSelf) {
                            UserSession.setProfile(userInfo);
                            userInfo.saveProfile();
                        }
                        // The update runs on a TaskRunner thread, so the redraw is posted to
                        // handler to touch views on the UI thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    cleanupOnce();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Copies every field of userInfo into the views. It is called after the cached load, after
     * each background refresh, and after returning from the edit page. Each call overwrites what
     * the previous one set.
     */
    private void cleanupOnce() {
        nameText.setText(userInfo.name);

        ImageUtils.loadImage(coverImage, userInfo.backUrl);

        // An empty decoration URL leaves inviteIcon showing whatever it already had.
        if (!TextUtils.isEmpty(userInfo.decorationUrl)) {
            ImageUtils.loadImage(inviteIcon, userInfo.decorationUrl);
        }

        // 财富等级设置
        UserViewUtils.setWealthLevelIcon(userInfo.wealthLevel, wealthLevelView);
        // 魅力等级设置
        UserViewUtils.setCharmLevelIcon(userInfo.charmLevel, charmLevelView);

        // Wealth levels below 16 hide the title badge, which keeps its space as INVISIBLE. For
        // example, level 15 shows no title, and level 16 passes the level and gender to
        // setLevelTitle.
        if (userInfo.wealthLevel < 16) {
            levelTitleView.setVisibility(View.INVISIBLE);
        } else {
            UserViewUtils.setLevelTitle(userInfo.wealthLevel, userInfo.gender, levelTitleView);
        }

        charmNumText.setText("魅力Lv." + userInfo.charmLevel);
        levelText.setText("财富Lv." + userInfo.wealthLevel);

        // Each redraw makes the sex badge visible, after initData had hidden it.
        UserViewUtils.setSexBackground(userInfo.gender, sexView);
        sexView.setVisibility(View.VISIBLE);

        UserViewUtils.setAgeText(userInfo.birthday, userInfo.gender, ageText);
        starSignText.setText(userInfo.getZodiac());

        // The photo section is shown only when the album exists and holds at least one photo.
        if (userInfo.album != null && userInfo.album.size() > 0) {
            picsAdapter.setData(userInfo.album);
            picsView.setVisibility(View.VISIBLE);
        } else {
            picsView.setVisibility(View.GONE);
        }

        // Counts above 10000 are shown in units of 万 with two decimals. For example, 12345 becomes
        // "1.23万". Exactly 10000 is shown as "10000".
        if (userInfo.fansNum > 10000) {
            fansText.setText(String.format("%.2f", userInfo.fansNum / 10000.0) + "万");
        } else {
            fansText.setText("" + userInfo.fansNum);
        }

        // Uses the same 万 formatting for the following count.
        if (userInfo.flwNum > 10000) {
            followingText.setText(String.format("%.2f", userInfo.flwNum / 10000.0) + "万");
        } else {
            followingText.setText("" + userInfo.flwNum);
        }

        ImageUtils.loadDefaultAvatar(headAvatar, userInfo.avatarUrl);

        // A nonzero pretty id (suid) is shown in place of the uid, together with the liang badge.
        if (userInfo.suid != 0) {
            uidText.setText("蝶声号：" + userInfo.suid);
            liangView.setVisibility(View.VISIBLE);
        } else {
            liangView.setVisibility(View.GONE);
            uidText.setText("蝶声号：" + userInfo.uid);
        }

        // An empty note shows a placeholder in grey. The colour is not reset when a later redraw
        // has a note.
        if (TextUtils.isEmpty(userInfo.note)) {
            noteText.setText("TA还没有介绍一下自己呢");
            noteText.setTextColor(Color.parseColor("#BBBBBB"));
        } else {
            noteText.setText(userInfo.note);
        }

        // 魅力值
        charmText.setText("收到的礼物（魅力值：" + userInfo.charm + "）");

        // The first non-empty gift list is kept in giftList, and later redraws reuse it instead of
        // userInfo.giftList. An empty list leaves giftList null, so the next redraw checks again.
        if (giftList == null) {
            // 礼物列表
            if (userInfo.giftList != null && userInfo.giftList.size() > 0) {
                giftList = userInfo.giftList;
                meNothingView.setVisibility(View.GONE);
                giftAdapter.setGifts(userInfo.giftList);
            } else {
                meNothingView.setVisibility(View.VISIBLE);
            }
        } else {
            if (giftList.size() > 0) {
                meNothingView.setVisibility(View.GONE);
                giftAdapter.setGifts(giftList);
            } else {
                meNothingView.setVisibility(View.VISIBLE);
            }
        }

        // Follow buttons are set only on other users' pages. On one's own page the whole button
        // row was hidden in initData.
        if (!isSelf) {
            // The follow state (pendingState, flw_state) 1 or below counts as not followed.
            followView.setVisibility(userInfo.pendingState <= 1 ? View.VISIBLE : View.GONE);
            hasFollowView.setVisibility(userInfo.pendingState <= 1 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Position 0 opens the report chooser, and any other position asks to block this user.
     */
    public void showMoreMenu() {
        List<String> usageList = Arrays.asList("举报", "拉黑");
        DialogFactory.showSelectDialog(activity, usageList, new ChatActionCallback() {
            @Override
            public void onSelect(int type, int position) {
                if (position == 0) {
                    DialogFactory.showSubmitChooser(activity, userInfo.uid);
                } else {
                    new PromptDialog(activity, true, null, "确认将此人拉黑？", "取消", "确定",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // 提交拉黑
                                    new AsyncLoadTask(activity, "正在提交拉黑，请稍候...") {
                                        @Override
                                        public Object doInBackground() {
                                            // The block call uses the page's uid.
                                            return ApiManager.getInstance().updateStatus(uid, true);
                                        }

                                        @Override
                                        public void onResult(View view, Object result) {
                                            // On a true result the chat record for this uid is
                                            // deleted, the message listener is notified if one is
                                            // set, and the room chat and tab 1 are refreshed.
                                            if ((Boolean) result) {
                                                ToastUtils2.show2("已添加至黑名单");
                                                // 删除对话列表和聊天记录
                                                RecordManager.getInstance().deleteRecord(uid);
                                                if (MessageManager.getInstance().msgListener != null) {
                                                    MessageManager.getInstance().msgListener.onBlankAreaClick();
                                                }
                                                MessageManager.getInstance().refreshRoomChat();
                                                MessageManager.getInstance().refreshTab(1);
                                            }
                                        }
                                    };
                                }
                            }, true).show();
                }
            }
        }, true).show();
    }

    @Override
    public void onClickTopRight(View v) {
        // On one's own page the edit screen opens with request code 2. onActivityResult reloads
        // from UserSession only for that code.
        if (isSelf) {
            Intent intent = new Intent(activity, ProfileEditActivity.class);
            startActivityForResult(intent, 2);
        } else {
            showMoreMenu();
        }
    }

    /**
     * 页面回调
     */
    @Override
    public void onResume() {
        super.onResume();
        // On one's own page a non-empty backUrl overrides the cover, e.g. after returning from UpdateBgActivity.
        if (isSelf && !TextUtils.isEmpty(UserDataManager.getInstance().backUrl)) {
            // Runs on every resume, after the first load too.
            ImageUtils.loadImage(coverImage, UserDataManager.getInstance().backUrl);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled edit keeps the data currently on screen.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Takes the profile from UserSession, on the assumption that the edit page has stored the
        // changes there.
        if (requestCode == 2) {
            userInfo = UserSession.getProfile();
            cleanupOnce();
        }
    }

    /**
     * Opens the avatar alone in the image browser at index 0. Nothing happens before the data
     * loads or when there is no avatar URL.
     */
    public void onClickHead(View v) {
        if (userInfo == null ||
                userInfo.avatarUrl == null) {
            return;
        }
        try {
            String[] images = new String[1];
            images[0] = AppRouter.stripImageSuffix(userInfo
                    .avatarUrl);
            ImageUtils.openImageBrowser(activity, 0, images);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关注、取消关注
     */
    public void onClickFollow(View v) {
        // A user with black_state (rankLevel) 1 cannot be followed from here.
        if (userInfo.rankLevel == 1) {
            ToastUtils2.show2("对方拒收您的消息");
            return;
        }
        // A pendingState of 1 or below means "not followed yet", so the tap is a follow request.
        // Otherwise the tap unfollows.
        boolean isFollow = userInfo.pendingState <= 1;
        AppRouter.toggleFollow(activity, userInfo.uid, isFollow,
                new Runnable() {
                    @Override
                    public void run() {
                        // The first runnable handles a successful follow. It stores 3 when
                        // ApiManager reports both, otherwise 2. Either value is above 1, so later
                        // redraws keep showing "followed".
                        userInfo.pendingState = ApiManager.getInstance().both ? 3 : 2;
                        followView.setVisibility(View.GONE);
                        hasFollowView.setVisibility(View.VISIBLE);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        // The second runnable handles an unfollow. It resets the state to 1 and
                        // swaps the buttons back.
                        userInfo.pendingState = 1;
                        followView.setVisibility(View.VISIBLE);
                        hasFollowView.setVisibility(View.GONE);
                    }
                }, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_copy:
                // Copies the loaded profile's uid, not the pretty id that the uid text may be
                // showing.
                ClipboardHelper.copyText(activity, userInfo.uid + "", true);
                break;
            case R.id.v_is_message:
                // 跳转私信
                AppRouter.openChat(activity, uid, userInfo.name, userInfo.avatarUrl, false, userInfo.wallet);
                break;
            case R.id.tv_room_ta:
                // 跳转直播间
                AppRouter.enterLiveRoom(activity, userInfo.uid, 1);
                break;
            case R.id.v_gift_record:
                // Opens the gift-record page in the web view. The address is built by
                // RemoteApi.resourceUrl from a path relative to the resource host.
                String giftRecordLink = RemoteApi.resourceUrl("app/butterfly_h5/gift_record.html");
                WebLauncher.getInstance().openUrlWithTitle(activity, giftRecordLink, "礼物记录");
                break;
            case R.id.tv_follow_ta:
                // The follow-TA entry asks the server which room the user is in. A room_uid of 0
                // means they are in no room, and a toast is shown instead.
                showProgressMessage("准备进入中...");
                new AsyncLoadTask(activity) {
                    @Override
                    public Object doInBackground() {
                        return profileManager.getGoldConvertInfo(userInfo.uid);
                    }

                    @Override
                    public void onResult(View view, Object result) {
                        GoldCovertInfo goldCovertInfo = (GoldCovertInfo) result;
                        if (goldCovertInfo.room_uid != 0) {
                            // 对方在直播间中就进入对应的直播间否则提示
                            AppRouter.enterLiveRoom(activity,
                                    goldCovertInfo.room_uid,
                                    1);
                        } else {
                            ToastUtils2.show2("对方不在房间内");
                        }
                    }
                };
                break;
            case R.id.iv_cover:
                if (isSelf) {
                    openActivity(UpdateBgActivity.class);
                }
                break;
        }
    }

    /**
     * The callback passed to DialogFactory.showUserUpdateDialog. Its onDone starts the background
     * refresh.
     */
    public interface RefreshCallback {
        void onDone();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing this makes any late finish callback do nothing. Removing the listener stops
        // AppEventManager from holding on to this page.
        activity2 = null;
        AppEventManager.getInstance().setFinishListener(null);
    }

}
