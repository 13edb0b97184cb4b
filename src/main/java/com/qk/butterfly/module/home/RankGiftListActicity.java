/*
 * Gift leaderboard screen for one gift and one period (day, week or all time). The intent supplies
 * the type, gift id and gift name. initData binds the title bar, a bottom "my rank" bar and a
 * RecyclerView whose adapter carries an inflated header for the top three. initListeners loads the
 * ranking through HomeDataManager. The first three entries of the loaded list fill the header, the
 * rest become adapter rows, and the caller's own rank, count and wealth level fill the bottom bar.
 * Tapping any entry opens that user's profile. Tapping the bar scrolls to the caller's row when
 * they are ranked below 50.
 */
package com.qk.butterfly.module.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.butterfly.R;
import com.qk.butterfly.gson.RankGiftInfo;
import com.qk.butterfly.main.adapter.recyclerview.XRecyclerView;
import com.qk.butterfly.view.activity.MyActivity;

import java.util.List;

import unnamed.AppRouter;
import unnamed.AsyncLoadTask;
import unnamed.HeaderFooterAdapter;
import unnamed.HomeDataManager;
import unnamed.ImageUtils;
import unnamed.RankGiftAdapter;
import unnamed.UserSession;
import unnamed.UserViewUtils;

public class RankGiftListActicity extends MyActivity {

    private SimpleDraweeView avatar1;
    private SimpleDraweeView avatar2;
    private SimpleDraweeView avatar3;
    private SimpleDraweeView meAvatar;
    private TextView        userName1;
    private TextView        userName2;
    private TextView        userName3;
    private TextView        nameMe;
    private View            headerView;
    private XRecyclerView recyclerView;
    private ImageView       anim2;
    private ImageView       anim1;
    private ImageView       anim3;
    private ImageView       charmOne;
    private TextView        rankPointName;
    private ImageView       charmTwo;
    private ImageView       charmThree;
    private RankGiftAdapter adapter;
    private ImageView       charmMe;
    private TextView        pointNum;
    private SimpleDraweeView giftPic;
    private TextView        giftNumber1;
    private TextView        giftNumber2;
    private TextView        giftNumber3;
    private View            meView;
    private TextView        userId1;
    private TextView        userId2;
    private TextView        userId3;
    private SimpleDraweeView gift2Icon;
    private SimpleDraweeView gift1Icon;
    private SimpleDraweeView gift3Icon;
    /**
     * The period: 0 is day, 1 is week and 2 is total. It is sent with giftId to fetchRankGift and
     * picks the title suffix.
     */
    private int               type;
    private String            rankTitle;
    private int               giftId;
    /**
     * The caller's rank from the last load. 0 means unranked, which showMyRank displays as 50+,
     * and it disables scrolling from the bar.
     */
    private int               myRank;
    private String            giftName;
    private LinearLayoutManager layoutManager;
    private HomeDataManager rankModel;

    /**
     * myRank starts at 0, so taps on the bar do nothing until data has arrived.
     */
    public RankGiftListActicity() {
        rankModel = HomeDataManager.getInstance();
        myRank = 0;
    }

    @Override
    public boolean checkIntent(Intent intent) {
        // Reads from getIntent() rather than the parameter. Missing extras give type 0 (day) and
        // giftId 0, and giftName may be null.
        type = getIntent().getIntExtra("type", 0);
        giftId = getIntent().getIntExtra("giftId", 0);
        giftName = getIntent().getStringExtra("giftName");
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPage(R.layout.activity_rank_gift_list);
    }

    @Override
    public void initData() {
        // Only types 0, 1 and 2 set a title suffix; any other value leaves rankTitle null.
        switch (type) {
            case 0:
                rankTitle = "日榜";
                break;

            case 1:
                rankTitle = "周榜";
                break;

            case 2:
                rankTitle = "总榜";
                break;
        }
        ((TextView) findViewById(R.id.tv_title)).setText(giftName + "-" + rankTitle);
        findViewById(R.id.v_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        meAvatar = (SimpleDraweeView) findViewById(R.id.iv_rank_head_me);
        nameMe = (TextView) findViewById(R.id.tv_rank_name_me);
        charmMe = (ImageView) findViewById(R.id.v_charm_me);
        rankPointName = (TextView) findViewById(R.id.tv_rank_point_name);
        giftPic = (SimpleDraweeView) findViewById(R.id.iv_gift_pic);
        pointNum = (TextView) findViewById(R.id.tv_point_num);
        // Inflated without a parent and added as the adapter's header. Its podium views are
        // therefore looked up through headerView in cleanupOnce, not through the activity.
        headerView = LayoutInflater.from(activity).inflate(R.layout.view_gift_rank_header, null);
        recyclerView = (XRecyclerView) findViewById(R.id.rcv_gift_one);
        meView = findViewById(R.id.v_rank_me);
        layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RankGiftAdapter(activity);
        adapter.addHeaderView(headerView);
        recyclerView.setAdapter(adapter);
        meView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only ranks 1 to 49 scroll. Both 0 (unranked) and 50 or more leave the list where
                // it is.
                if (myRank < 50 && myRank > 0) {
                    scrollToRank(layoutManager, recyclerView, myRank);
                }
            }
        });
        // Must run after headerView is inflated and the adapter is created above, because it reads
        // the header's children and sets the adapter's click listener.
        cleanupOnce();
    }

    public void scrollToRank(LinearLayoutManager layoutManager, RecyclerView recyclerView, int
            itemRank) {
        // The rank is turned into a layout position by subtracting 2 and then aligned to the top
        // edge. Example: rank 10 goes to position 8. Ranks 1 and 2 give 0 or less and scroll to
        // the very top.
        int position = itemRank - 2;
        if (position <= 0) {
            layoutManager.scrollToPositionWithOffset(0, 0);
        } else {
            layoutManager.scrollToPositionWithOffset(position, 0);
        }
    }

    /**
     * Binds the three podium slots in the header and routes taps on list rows to the tapped user's
     * profile.
     */
    private void cleanupOnce() {
        avatar1 = (SimpleDraweeView) headerView.findViewById(R.id.iv_gift_header1);
        avatar2 = (SimpleDraweeView) headerView.findViewById(R.id.iv_gift_header2);
        avatar3 = (SimpleDraweeView) headerView.findViewById(R.id.iv_gift_header3);
        userName1 = (TextView) headerView.findViewById(R.id.tv_user_name1);
        userName2 = (TextView) headerView.findViewById(R.id.tv_user_name2);
        userName3 = (TextView) headerView.findViewById(R.id.tv_user_name3);
        anim1 = (ImageView) headerView.findViewById(R.id.iv_anim1);
        anim2 = (ImageView) headerView.findViewById(R.id.iv_anim2);
        anim3 = (ImageView) headerView.findViewById(R.id.iv_anim3);
        charmOne = (ImageView) headerView.findViewById(R.id.v_charm_one);
        charmTwo = (ImageView) headerView.findViewById(R.id.v_charm_two);
        charmThree = (ImageView) headerView.findViewById(R.id.v_charm_three);
        userId1 = (TextView) headerView.findViewById(R.id.tv_user_id1);
        userId2 = (TextView) headerView.findViewById(R.id.tv_user_id2);
        userId3 = (TextView) headerView.findViewById(R.id.tv_user_id3);
        gift1Icon = (SimpleDraweeView) headerView.findViewById(R.id.iv_gift1);
        gift2Icon = (SimpleDraweeView) headerView.findViewById(R.id.iv_gift2);
        gift3Icon = (SimpleDraweeView) headerView.findViewById(R.id.iv_gift3);
        giftNumber1 = (TextView) headerView.findViewById(R.id.tv_gift_number1);
        giftNumber2 = (TextView) headerView.findViewById(R.id.tv_gift_number2);
        giftNumber3 = (TextView) headerView.findViewById(R.id.tv_gift_number3);
        adapter.setOnItemClickListener(new HeaderFooterAdapter.OnItemClickListener<RankGiftInfo
                .RankGiftClass>() {

            @Override
            public void onItemClick(View v, RankGiftInfo.RankGiftClass clazz, int position) {
                AppRouter.openProfileWithName(activity, clazz.uid, clazz.name);
            }
        });
    }

    /**
     * 我的排名信息
     */
    private void showMyRank(RankGiftInfo resultInfo) {

        // The avatar and name come from the session profile and are skipped when there is none.
        // Level, rank and count come from the server result.
        if (UserSession.getProfile() != null) {
            ImageUtils.loadDefaultAvatar(meAvatar, UserSession.getProfile().avatarUrl);
            nameMe.setText(UserSession.getProfile().name);
        }
        charmMe.setVisibility(View.VISIBLE);
        UserViewUtils.setWealthLevelImage(resultInfo.level, charmMe);
        // my_rank 0 is shown as outside the top 50.
        if (resultInfo.my_rank == 0) {
            rankPointName.setText("我的排名50+");
        } else {
            rankPointName.setText("我的排名" + resultInfo.my_rank);
        }
        pointNum.setText("x" + resultInfo.my_count);
        // The gift picture is taken from the first ranked entry. The only caller invokes this
        // method with a non-empty list.
        if (resultInfo.rank_list != null && resultInfo.rank_list.size() > 0) {
            ImageUtils.loadImage(giftPic, resultInfo.rank_list.get(0).gift_icon);
        }

    }

    /**
     * 显示前三的信息
     */
    private void showTopThree(final List<RankGiftInfo.RankGiftClass> topThrees) {
        // Only slot 1's id label is made visible here; the labels of slots 2 and 3 only have their
        // text set.
        if (topThrees.size() > 0) {
            userId1.setVisibility(View.VISIBLE);
        }
        // Fills slots according to list size, with each larger case repeating the smaller one and
        // adding the next slot. Slot 1 shows the gift name with 之王 instead of an ID, while slots 2
        // and 3 show their uid. A size of 0 matches no case.
        switch (topThrees.size()) {
            case 1:
                ImageUtils.loadDefaultAvatar(avatar1, topThrees.get(0).head);
                userName1.setText(topThrees.get(0).name);
                UserViewUtils.setWealthLevelImage(topThrees.get(0).level, charmOne);
                userId1.setText(giftName + "之王");
                ImageUtils.loadImage(gift1Icon, topThrees.get(0).gift_icon);
                giftNumber1.setText("x" + topThrees.get(0).gift_count);
                break;
            case 2:
                ImageUtils.loadDefaultAvatar(avatar1, topThrees.get(0).head);
                ImageUtils.loadDefaultAvatar(avatar2, topThrees.get(1).head);
                userName1.setText(topThrees.get(0).name);
                userName2.setText(topThrees.get(1).name);
                UserViewUtils.setWealthLevelImage(topThrees.get(0).level, charmOne);
                UserViewUtils.setWealthLevelImage(topThrees.get(1).level, charmTwo);
                userId1.setText(giftName + "之王");
                userId2.setText("ID：" + topThrees.get(1).uid);
                ImageUtils.loadImage(gift1Icon, topThrees.get(0).gift_icon);
                ImageUtils.loadImage(gift2Icon, topThrees.get(1).gift_icon);
                giftNumber1.setText("x" + topThrees.get(0).gift_count);
                giftNumber2.setText("x" + topThrees.get(1).gift_count);
                // The room animation shows when the entry's in_room_id is non-zero. Slot 1's
                // animation is never changed here.
                if (topThrees.get(1).in_room_id != 0) {
                    anim2.setVisibility(View.VISIBLE);
                } else {
                    anim2.setVisibility(View.GONE);
                }
                break;
            case 3:
                ImageUtils.loadDefaultAvatar(avatar1, topThrees.get(0).head);
                ImageUtils.loadDefaultAvatar(avatar2, topThrees.get(1).head);
                ImageUtils.loadDefaultAvatar(avatar3, topThrees.get(2).head);
                userName1.setText(topThrees.get(0).name);
                userName2.setText(topThrees.get(1).name);
                userName3.setText(topThrees.get(2).name);
                UserViewUtils.setWealthLevelImage(topThrees.get(0).level, charmOne);
                UserViewUtils.setWealthLevelImage(topThrees.get(1).level, charmTwo);
                UserViewUtils.setWealthLevelImage(topThrees.get(2).level, charmThree);
                ImageUtils.loadImage(gift1Icon, topThrees.get(0).gift_icon);
                ImageUtils.loadImage(gift2Icon, topThrees.get(1).gift_icon);
                ImageUtils.loadImage(gift3Icon, topThrees.get(2).gift_icon);
                giftNumber1.setText("x" + topThrees.get(0).gift_count);
                giftNumber2.setText("x" + topThrees.get(1).gift_count);
                giftNumber3.setText("x" + topThrees.get(2).gift_count);
                userId1.setText(giftName + "之王");
                userId2.setText("ID：" + topThrees.get(1).uid);
                userId3.setText("ID：" + topThrees.get(2).uid);
                if (topThrees.get(1).in_room_id != 0) {
                    anim2.setVisibility(View.VISIBLE);
                } else {
                    anim2.setVisibility(View.GONE);
                }
                if (topThrees.get(2).in_room_id != 0) {
                    anim3.setVisibility(View.VISIBLE);
                } else {
                    anim3.setVisibility(View.GONE);
                }
                break;
        }
        // The listeners keep topThrees, which may be a subList view of the loaded result. The size
        // checks keep taps on empty slots inert.
        headerView.findViewById(R.id.v_gift1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (topThrees.size() > 0) {
                    AppRouter.openProfileWithName(activity, topThrees.get(0).uid, topThrees.get(0)
                            .name);
                }
            }
        });
        headerView.findViewById(R.id.v_gift2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (topThrees.size() > 1) {
                    AppRouter.openProfileWithName(activity, topThrees.get(1).uid, topThrees.get(1)
                            .name);
                }
            }
        });
        headerView.findViewById(R.id.v_gift3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (topThrees.size() > 2) {
                    AppRouter.openProfileWithName(activity, topThrees.get(2).uid, topThrees.get(2)
                            .name);
                }
            }
        });
    }

    @Override
    public void initListeners() {
        new AsyncLoadTask(this.activity, false) {

            @Override
            public Object doInBackground() {
                // Returns a RankGiftInfo, which onResult casts and reads without a null check.
                return rankModel.fetchRankGift(type, giftId);

            }

            @Override
            public void onResult(View v, Object result) {
                RankGiftInfo resultInfo = (RankGiftInfo) result;
                // myRank is stored even when rank_list is empty, although the header and bottom
                // bar are then left unfilled.
                myRank = resultInfo.my_rank;
                if (resultInfo.rank_list != null && resultInfo.rank_list.size() > 0) {
                    // Example: with 10 entries, indices 0 to 2 fill the header and 3 to 9 become
                    // seven rows starting at rank 4. With three or fewer entries, everything goes
                    // to the header and the adapter gets no rows.
                    if (resultInfo.rank_list.size() > 3) {
                        showTopThree(resultInfo.rank_list.subList(0, 3));//前3名
                        // 从第3名后接着加
                        adapter.addData(resultInfo.rank_list.subList(3, resultInfo.rank_list.size
                                ()));
                    } else {
                        showTopThree(resultInfo.rank_list);
                    }
                    // The bottom bar is filled only when the ranking has at least one entry.
                    showMyRank(resultInfo);//我的排名
                }
            }
        };
    }
}
