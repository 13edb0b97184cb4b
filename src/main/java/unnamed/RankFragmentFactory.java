/*
 * Shows one leaderboard page: the top three entries sit in a header with avatars, level badges,
 * scores and, on the gift board, gift icons and counts, and every entry from fourth place on goes
 * to a RecyclerView adapter below it. newInstance stores a board type and a category in the
 * arguments, and onCreate reads them back. initViews then builds the list and header, and initData
 * or onRefresh fetch data off the UI thread and pass the result to bindData. bindData sends it
 * through bindTopRanks and, for non-gift boards, bindMyRank. Category 4 takes a separate
 * gift-ranking path almost everywhere, category 3 changes what clicks open, and categories 1 and 2
 * pick charm or wealth badges.
 */
package unnamed;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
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
import com.qk.butterfly.gson.RankItemClass;
import com.qk.butterfly.gson.RankListInfo;
import com.qk.butterfly.main.adapter.recyclerview.XRecyclerView;
import com.qk.butterfly.module.home.RankGiftListActicity;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the XRecyclerView loading listener, so pull-to-refresh calls onRefresh; onLoadMore is
 * also part of that contract.
 */
public class RankFragmentFactory extends BaseFragment implements XRecyclerView.LoadingListener {

    /**
     * Receives only entries from fourth place on; places one to three are drawn into headerView by
     * bindTopRanks.
     */
    private RankListAdapter adapter;

    /**
     * Board type taken from the "type" argument. Every fetch and gift-list intent sends it minus
     * one, so a stored 1 goes out as 0.
     */
    private int rankType;
    /**
     * Selects the board. 1 uses charm badges, 2 wealth badges and 4 the gift ranking. Any other
     * value, 3 included, shows a popularity score with an ID line, and 3 also changes clicks to
     * enter live rooms.
     */
    private int category;
    private LinearLayoutManager layoutManager;
    /**
     * Taken once when the fragment is constructed. The gift paths call
     * HomeDataManager.getInstance() again instead of using this field.
     */
    private HomeDataManager rankRepository = HomeDataManager.getInstance();

    private XRecyclerView recyclerView;
    /**
     * Header inflated with no parent and added to the adapter. The views for places one to three
     * are looked up inside it, while the "me" bar views come from rootView.
     */
    private View headerView;
    private SimpleDraweeView headOne, headTwo, headThree, headMe;
    private TextView nameOne, nameTwo, nameThree, nameMe;
    private ImageView charmOne, charmTwo, charmThree, charmMe;
    private ImageView levelOne, levelTwo, levelThree, levelMe;

    private View rankOneView, rankTwoView, rankThreeView, rankMeView;
    private TextView idOne, idTwo, idThree;
    private TextView roomIdOne, roomIdTwo, roomIdThree;
    private TextView pointName, pointNumber, rankMe;
    private ImageView animOne, animTwo, animThree;
    private TextView giftNameOne, giftNameTwo, giftNameThree;
    private SimpleDraweeView giftIconOne, giftIconTwo, giftIconThree;
    private View giftPicOne, giftPicTwo, giftPicThree;
    private TextView giftNumberOne, giftNumberTwo, giftNumberThree;
    /**
     * Signed-in user's rank from the last bindMyRank; 0 means unranked or not yet loaded. The "me"
     * bar click only scrolls when this is between 1 and 49.
     */
    private int myRank = 0;

    /**
     * Stores both values as fragment arguments, which Android keeps when it recreates the
     * fragment, rather than only in fields.
     */
    public static RankFragmentFactory newInstance(int rank_type, int category) {
        RankFragmentFactory listFragment = new RankFragmentFactory();
        Bundle data = new Bundle();
        data.putInt("type", rank_type);
        data.putInt("cat", category);
        listFragment.setArguments(data);
        return listFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If no arguments were set, rankType and category stay 0, and every fetch then sends -1
        // for them.
        Bundle data = getArguments();
        if (data != null) {
            rankType = data.getInt("type");
            category = data.getInt("cat");
        }
        // Registers the layout with the base class; the views are looked up later, in initViews,
        // through rootView.
        attachLayout(R.layout.fragment_date_list, false);
    }

    @Override
    protected void initViews() {
        // The header is inflated here but its child views are only looked up in initHeaderViews,
        // at the end of initViews, after rankMeView exists, because initHeaderViews hides that
        // view for the gift board.
        headerView = LayoutInflater.from(activity).inflate(R.layout.view_rank_list_header, null);

        recyclerView = (XRecyclerView) rootView.findViewById(R.id.xrecyclerview);

        headMe = (SimpleDraweeView) rootView.findViewById(R.id.iv_rank_head_me);
        nameMe = (TextView) rootView.findViewById(R.id.tv_rank_name_me);
        charmMe = (ImageView) rootView.findViewById(R.id.v_charm_me);
        levelMe = (ImageView) rootView.findViewById(R.id.v_level_me);
        pointName = (TextView) rootView.findViewById(R.id.tv_rank_point_name);
        pointNumber = (TextView) rootView.findViewById(R.id.tv_rank_point_number);
        rankMe = (TextView) rootView.findViewById(R.id.tv_rank_me);
        rankMeView = rootView.findViewById(R.id.v_rank_me);

        // A vertical LinearLayoutManager is kept in a field so scrollToRank can call
        // scrollToPositionWithOffset on it.
        layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setPullRefreshEnabled(true);
        // Loading more is off, so the list only ever holds one fetched page and onLoadMore has
        // nothing to do.
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setLoadingListener(this);
        // The adapter gets the category so its rows can match the header's layout for the same
        // board.
        adapter = new RankListAdapter(activity, category);
        recyclerView.setAdapter(adapter);

        // Adding the header makes it scroll with the rows, so list positions include it when
        // scrollToRank computes a target.
        adapter.addHeaderView(headerView);

        // Click rule for rows from fourth place on. Category 3 enters the live room keyed by the
        // row's uid, category 4 opens the per-gift ranking for that row's gift, and the rest open
        // the user's profile.
        adapter.setOnItemClickListener(new HeaderFooterAdapter.OnItemClickListener<RankItemClass>() {
            @Override
            public void onItemClick(View v, RankItemClass data, int index) {
                if (category == 3) {
                    AppRouter.enterLiveRoom(activity, data.uid, 1);
                } else if (category == 4) {
                    Intent intent = new Intent(activity, RankGiftListActicity.class);
                    // Sends the same rankType - 1 used for fetching, so the gift screen covers the
                    // same board type.
                    intent.putExtra("type", rankType - 1);
                    intent.putExtra("giftId", data.gift_id);
                    intent.putExtra("giftName", data.gift_name);
                    startActivity(intent);
                } else {
                    AppRouter.openProfileWithName(activity, data.uid, data.name);
                }
            }
        });

        // Tapping the user's own bar jumps to their row, but only for ranks 1 to 49. A rank of 0
        // is shown as "50+" by bindMyRank and does nothing here.
        rankMeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (myRank < 50 && myRank > 0) {
                    scrollToRank(layoutManager, recyclerView, myRank);
                }
            }
        });

        initHeaderViews();
    }

    // Scrolls so that the given rank ends up near the top of the list.
    public void scrollToRank(LinearLayoutManager manager, RecyclerView mRecyclerView, int n) {
        // Aims two positions above the rank and clamps at 0. For example, rank 10 scrolls position
        // 8 to the top edge with zero offset, and ranks 1 and 2 both scroll to position 0.
        int firstVisibleItem = n - 2;
        if (firstVisibleItem <= 0) {
            manager.scrollToPositionWithOffset(0, 0);
        } else {
            manager.scrollToPositionWithOffset(firstVisibleItem, 0);
        }
    }

    /**
     * Must run after rankMeView is set in initViews, because the gift branch below hides it. For
     * category 4, the gift board hides the "me" bar and the score and ID lines and shows the gift
     * picture frames instead.
     */
    private void initHeaderViews() {
        headOne = (SimpleDraweeView) headerView.findViewById(R.id.iv_rank_one);
        headTwo = (SimpleDraweeView) headerView.findViewById(R.id.iv_rank_two);
        headThree = (SimpleDraweeView) headerView.findViewById(R.id.iv_rank_three);

        rankOneView = headerView.findViewById(R.id.v_rank_one);
        rankTwoView = headerView.findViewById(R.id.v_rank_two);
        rankThreeView = headerView.findViewById(R.id.v_rank_three);

        nameOne = (TextView) headerView.findViewById(R.id.tv_rank_name_one);
        nameTwo = (TextView) headerView.findViewById(R.id.tv_rank_name_two);
        nameThree = (TextView) headerView.findViewById(R.id.tv_rank_name_three);

        charmTwo = (ImageView) headerView.findViewById(R.id.v_charm_two);
        levelTwo = (ImageView) headerView.findViewById(R.id.v_level_two);
        charmOne = (ImageView) headerView.findViewById(R.id.v_charm_one);
        levelOne = (ImageView) headerView.findViewById(R.id.v_level_one);
        charmThree = (ImageView) headerView.findViewById(R.id.v_charm_three);
        levelThree = (ImageView) headerView.findViewById(R.id.v_level_three);

        idOne = (TextView) headerView.findViewById(R.id.tv_id_one);
        idTwo = (TextView) headerView.findViewById(R.id.tv_id_two);
        idThree = (TextView) headerView.findViewById(R.id.tv_id_three);

        roomIdOne = (TextView) headerView.findViewById(R.id.tv_room_id1);
        roomIdTwo = (TextView) headerView.findViewById(R.id.tv_room_id2);
        roomIdThree = (TextView) headerView.findViewById(R.id.tv_room_id3);

        animOne = (ImageView) headerView.findViewById(R.id.iv_anim1);
        animTwo = (ImageView) headerView.findViewById(R.id.iv_anim2);
        animThree = (ImageView) headerView.findViewById(R.id.iv_anim3);

        giftNameOne = (TextView) headerView.findViewById(R.id.tv_gift_name1);
        giftNameTwo = (TextView) headerView.findViewById(R.id.tv_gift_name2);
        giftNameThree = (TextView) headerView.findViewById(R.id.tv_gift_name3);

        giftPicOne = headerView.findViewById(R.id.v_gift_pic1);
        giftPicTwo = headerView.findViewById(R.id.v_gift_pic2);
        giftPicThree = headerView.findViewById(R.id.v_gift_pic3);

        giftIconOne = (SimpleDraweeView) headerView.findViewById(R.id.iv_gift1);
        giftIconTwo = (SimpleDraweeView) headerView.findViewById(R.id.iv_gift2);
        giftIconThree = (SimpleDraweeView) headerView.findViewById(R.id.iv_gift3);

        giftNumberOne = (TextView) headerView.findViewById(R.id.tv_gift_number1);
        giftNumberTwo = (TextView) headerView.findViewById(R.id.tv_gift_number2);
        giftNumberThree = (TextView) headerView.findViewById(R.id.tv_gift_number3);

        if (category == 4) {
            rankMeView.setVisibility(View.GONE);
            idOne.setVisibility(View.GONE);
            idTwo.setVisibility(View.GONE);
            idThree.setVisibility(View.GONE);
            roomIdOne.setVisibility(View.GONE);
            roomIdTwo.setVisibility(View.GONE);
            roomIdThree.setVisibility(View.GONE);

            giftPicOne.setVisibility(View.VISIBLE);
            giftPicTwo.setVisibility(View.VISIBLE);
            giftPicThree.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the header from the first one to three entries and hands the rest to the adapter. The
     * click listeners capture this list, so they act on the data from the most recent bind, and
     * each new bind replaces them. Views are only ever made VISIBLE here, never hidden again, so
     * badges and gift names from an earlier bind stay visible.
     */
    private void bindTopRanks(final List<RankItemClass> list) {
        // A null or empty result leaves the header and adapter untouched. Starting the three crown
        // animations after this check requires each anim ImageView's drawable to be an
        // AnimationDrawable, or the cast throws.
        if (list == null || list.size() <= 0) return;

        ((AnimationDrawable) animOne.getDrawable()).start();
        ((AnimationDrawable) animTwo.getDrawable()).start();
        ((AnimationDrawable) animThree.getDrawable()).start();

        // Branches on list size so that only existing entries are indexed. Lists of three or more
        // take the last branch and show only indices 0 to 2 in the header.
        if (list.size() == 1) {
            ImageUtils.loadDefaultAvatar(headOne, list.get(0).head);
            nameOne.setText(list.get(0).name);
            // Charm board: level images go into the level views, and the score is shown as "魅力值"
            // (charm value).
            if (category == 1) {
                levelOne.setVisibility(View.VISIBLE);
                UserViewUtils.setCharmLevelImage(list.get(0).level, levelOne);
                // Scores from 10000 up are shown in units of ten thousand with two decimals and a
                // "w" suffix. For example, 9999 shows as "9999" and 12345 becomes 1.2345,
                // formatted as "1.23w".
                if (list.get(0).point < 10000) {
                    idOne.setText("魅力值：" + list.get(0).point);
                } else {
                    idOne.setText("魅力值：" + String.format("%.2f", ((double) list.get(0).point) / 10000) + "w");
                }
                // The crown animation is shown only for entries whose in_room_id is non-zero. Only
                // categories 1 and 2 set this visibility; other boards keep the layout's state.
                if (list.get(0).in_room_id != 0) {
                    animOne.setVisibility(View.VISIBLE);
                } else {
                    animOne.setVisibility(View.GONE);
                }
            } else if (category == 2) {
                charmOne.setVisibility(View.VISIBLE);
                UserViewUtils.setWealthLevelImage(list.get(0).level, charmOne);
                if (list.get(0).point < 10000) {
                    idOne.setText("财富值：" + list.get(0).point);
                } else {
                    idOne.setText("财富值：" + String.format("%.2f", ((double) list.get(0).point) / 10000) + "w");
                }
                if (list.get(0).in_room_id != 0) {
                    animOne.setVisibility(View.VISIBLE);
                } else {
                    animOne.setVisibility(View.GONE);
                }
            } else if (category == 4) {
                // Gift board: wealth level images go into the charm views, each place shows its
                // gift icon and "x" plus giftCount, and the gift name gets the suffix "之王" ("king
                // of").
                charmOne.setVisibility(View.VISIBLE);
                UserViewUtils.setWealthLevelImage(list.get(0).level, charmOne);
                ImageUtils.loadImage(giftIconOne, list.get(0).gift_icon);
                giftNumberOne.setText("x" + String.valueOf(list.get(0).giftCount));
                giftNameOne.setText(list.get(0).gift_name + "之王");
                giftNameOne.setVisibility(View.VISIBLE);
            } else {
                // Popularity boards (3 and any other unmatched category) show "人气值" and an ID
                // line, with no level badge.
                if (list.get(0).point < 10000) {
                    idOne.setText("人气值：" + list.get(0).point);
                } else {
                    idOne.setText("人气值：" + String.format("%.2f", ((double) list.get(0).point) / 10000) + "w");
                }
                // The ID line prefers suid and falls back to uid when suid is 0. For example, suid
                // 0 with uid 123 shows "ID:123".
                roomIdOne.setText("ID:" + (list.get(0).suid == 0 ? list.get(0).uid : list.get(0).suid));
                roomIdOne.setVisibility(View.VISIBLE);
            }
        } else if (list.size() == 2) {
            ImageUtils.loadDefaultAvatar(headOne, list.get(0).head);
            ImageUtils.loadDefaultAvatar(headTwo, list.get(1).head);
            nameOne.setText(list.get(0).name);
            nameTwo.setText(list.get(1).name);
            if (category == 1) {
                levelOne.setVisibility(View.VISIBLE);
                levelTwo.setVisibility(View.VISIBLE);
                UserViewUtils.setCharmLevelImage(list.get(0).level, levelOne);
                UserViewUtils.setCharmLevelImage(list.get(1).level, levelTwo);
                if (list.get(0).point < 10000) {
                    idOne.setText("魅力值：" + list.get(0).point);
                } else {
                    idOne.setText("魅力值：" + String.format("%.2f", ((double) list.get(0).point) / 10000) + "w");
                }
                // pre_delta is printed as is, with no scaling into ten-thousands.
                idTwo.setText("距前一名：" + list.get(1).pre_delta);
                if (list.get(1).in_room_id != 0) {
                    animTwo.setVisibility(View.VISIBLE);
                } else {
                    animTwo.setVisibility(View.GONE);
                }
                if (list.get(0).in_room_id != 0) {
                    animOne.setVisibility(View.VISIBLE);
                } else {
                    animOne.setVisibility(View.GONE);
                }
            } else if (category == 2) {
                charmOne.setVisibility(View.VISIBLE);
                charmTwo.setVisibility(View.VISIBLE);
                UserViewUtils.setWealthLevelImage(list.get(0).level, charmOne);
                UserViewUtils.setWealthLevelImage(list.get(1).level, charmTwo);
                if (list.get(0).point < 10000) {
                    idOne.setText("财富值：" + list.get(0).point);
                } else {
                    idOne.setText("财富值：" + String.format("%.2f", ((double) list.get(0).point) / 10000) + "w");
                }
                idTwo.setText("距前一名：" + list.get(1).pre_delta);
                if (list.get(1).in_room_id != 0) {
                    animTwo.setVisibility(View.VISIBLE);
                } else {
                    animTwo.setVisibility(View.GONE);
                }
                if (list.get(0).in_room_id != 0) {
                    animOne.setVisibility(View.VISIBLE);
                } else {
                    animOne.setVisibility(View.GONE);
                }
            } else if (category == 4) {
                charmOne.setVisibility(View.VISIBLE);
                charmTwo.setVisibility(View.VISIBLE);
                UserViewUtils.setWealthLevelImage(list.get(0).level, charmOne);
                UserViewUtils.setWealthLevelImage(list.get(1).level, charmTwo);
                ImageUtils.loadImage(giftIconOne, list.get(0).gift_icon);
                giftNumberOne.setText("x" + String.valueOf(list.get(0).giftCount));
                giftNameOne.setText(list.get(0).gift_name + "之王");
                ImageUtils.loadImage(giftIconTwo, list.get(1).gift_icon);
                giftNumberTwo.setText("x" + String.valueOf(list.get(1).giftCount));
                giftNameTwo.setText(list.get(1).gift_name + "之王");

                giftNameOne.setVisibility(View.VISIBLE);
                giftNameTwo.setVisibility(View.VISIBLE);
            } else {
                if (list.get(0).point < 10000) {
                    idOne.setText("人气值：" + list.get(0).point);
                } else {
                    idOne.setText("人气值：" + String.format("%.2f", ((double) list.get(0).point) / 10000) + "w");
                }
                idTwo.setText("距前一名：" + list.get(1).pre_delta);
                roomIdOne.setText("ID:" + (list.get(0).suid == 0 ? list.get(0).uid : list.get(0).suid));
                roomIdOne.setVisibility(View.VISIBLE);
                roomIdTwo.setText("ID:" + (list.get(1).suid == 0 ? list.get(1).uid : list.get(1).suid));
                roomIdTwo.setVisibility(View.VISIBLE);
            }
        } else {
            // Three or more entries: the same per-category rules as above, applied to all three
            // places.
            ImageUtils.loadDefaultAvatar(headOne, list.get(0).head);
            ImageUtils.loadDefaultAvatar(headTwo, list.get(1).head);
            ImageUtils.loadDefaultAvatar(headThree, list.get(2).head);
            nameOne.setText(list.get(0).name);
            nameTwo.setText(list.get(1).name);
            nameThree.setText(list.get(2).name);
            if (category == 1) {
                levelOne.setVisibility(View.VISIBLE);
                levelTwo.setVisibility(View.VISIBLE);
                levelThree.setVisibility(View.VISIBLE);
                UserViewUtils.setCharmLevelImage(list.get(0).level, levelOne);
                UserViewUtils.setCharmLevelImage(list.get(1).level, levelTwo);
                UserViewUtils.setCharmLevelImage(list.get(2).level, levelThree);
                if (list.get(0).point < 10000) {
                    idOne.setText("魅力值：" + list.get(0).point);
                } else {
                    idOne.setText("魅力值：" + String.format("%.2f", ((double) list.get(0).point) / 10000) + "w");
                }
                idTwo.setText("距前一名：" + list.get(1).pre_delta);
                idThree.setText("距前一名：" + list.get(2).pre_delta);
                if (list.get(1).in_room_id != 0) {
                    animTwo.setVisibility(View.VISIBLE);
                } else {
                    animTwo.setVisibility(View.GONE);
                }
                if (list.get(0).in_room_id != 0) {
                    animOne.setVisibility(View.VISIBLE);
                } else {
                    animOne.setVisibility(View.GONE);
                }

                if (list.get(2).in_room_id != 0) {
                    animThree.setVisibility(View.VISIBLE);
                } else {
                    animThree.setVisibility(View.GONE);
                }
            } else if (category == 2) {
                charmOne.setVisibility(View.VISIBLE);
                charmTwo.setVisibility(View.VISIBLE);
                charmThree.setVisibility(View.VISIBLE);
                UserViewUtils.setWealthLevelImage(list.get(0).level, charmOne);
                UserViewUtils.setWealthLevelImage(list.get(1).level, charmTwo);
                UserViewUtils.setWealthLevelImage(list.get(2).level, charmThree);
                if (list.get(0).point < 10000) {
                    idOne.setText("财富值：" + list.get(0).point);
                } else {
                    idOne.setText("财富值：" + String.format("%.2f", ((double) list.get(0).point) / 10000) + "w");
                }
                idTwo.setText("距前一名：" + list.get(1).pre_delta);
                idThree.setText("距前一名：" + list.get(2).pre_delta);
                if (list.get(1).in_room_id != 0) {
                    animTwo.setVisibility(View.VISIBLE);
                } else {
                    animTwo.setVisibility(View.GONE);
                }
                if (list.get(0).in_room_id != 0) {
                    animOne.setVisibility(View.VISIBLE);
                } else {
                    animOne.setVisibility(View.GONE);
                }
                if (list.get(2).in_room_id != 0) {
                    animThree.setVisibility(View.VISIBLE);
                } else {
                    animThree.setVisibility(View.GONE);
                }
            } else if (category == 4) {
                charmOne.setVisibility(View.VISIBLE);
                charmTwo.setVisibility(View.VISIBLE);
                charmThree.setVisibility(View.VISIBLE);

                UserViewUtils.setWealthLevelImage(list.get(0).level, charmOne);
                UserViewUtils.setWealthLevelImage(list.get(1).level, charmTwo);
                UserViewUtils.setWealthLevelImage(list.get(2).level, charmThree);

                ImageUtils.loadImage(giftIconOne, list.get(0).gift_icon);
                giftNumberOne.setText("x" + String.valueOf(list.get(0).giftCount));
                giftNameOne.setText(list.get(0).gift_name + "之王");
                ImageUtils.loadImage(giftIconTwo, list.get(1).gift_icon);
                giftNumberTwo.setText("x" + String.valueOf(list.get(1).giftCount));
                giftNameTwo.setText(list.get(1).gift_name + "之王");

                ImageUtils.loadImage(giftIconThree, list.get(2).gift_icon);
                giftNumberThree.setText("x" + String.valueOf(list.get(2).giftCount));
                giftNameThree.setText(list.get(2).gift_name + "之王");

                giftNameOne.setVisibility(View.VISIBLE);
                giftNameTwo.setVisibility(View.VISIBLE);
                giftNameThree.setVisibility(View.VISIBLE);
            } else {
                if (list.get(0).point < 10000) {
                    idOne.setText("人气值：" + list.get(0).point);
                } else {
                    idOne.setText("人气值：" + String.format("%.2f", ((double) list.get(0).point) / 10000) + "w");
                }
                idTwo.setText("距前一名：" + list.get(1).pre_delta);
                idThree.setText("距前一名：" + list.get(2).pre_delta);
                roomIdOne.setText("ID:" + (list.get(0).suid == 0 ? list.get(0).uid : list.get(0).suid));
                roomIdOne.setVisibility(View.VISIBLE);
                roomIdTwo.setText("ID:" + (list.get(1).suid == 0 ? list.get(1).uid : list.get(1).suid));
                roomIdTwo.setVisibility(View.VISIBLE);
                roomIdThree.setText("ID:" + (list.get(2).suid == 0 ? list.get(2).uid : list.get(2).suid));
                roomIdThree.setVisibility(View.VISIBLE);
            }
        }

        // On a popularity board with category 3, the place panels get no listener here, so only
        // the avatars react.
        if (category != 3) {
            rankOneView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (category == 4) {
                        // Entries with a gift_id of 0 do nothing on the gift board. On the other
                        // boards a panel enters the entry's current room only when in_room_id is
                        // non-zero.
                        if (list.get(0).gift_id != 0) {
                            Intent intent = new Intent(activity, RankGiftListActicity.class);
                            intent.putExtra("type", rankType - 1);
                            intent.putExtra("giftId", list.get(0).gift_id);
                            intent.putExtra("giftName", list.get(0).gift_name);
                            startActivity(intent);
                        }
                    } else if (list.get(0).in_room_id != 0) {
                        AppRouter.enterLiveRoom(activity, list.get(0).in_room_id, 1);
                    }
                }
            });

            rankTwoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Guards against lists shorter than the place, because the listener is set
                    // even when the list has only one entry.
                    if (list.size() < 2) return;
                    if (category == 4) {
                        if (list.get(1).gift_id != 0) {
                            Intent intent = new Intent(activity, RankGiftListActicity.class);
                            intent.putExtra("type", rankType - 1);
                            intent.putExtra("giftId", list.get(1).gift_id);
                            intent.putExtra("giftName", list.get(1).gift_name);
                            startActivity(intent);
                        }
                    } else if (list.get(1).in_room_id != 0) {
                        AppRouter.enterLiveRoom(activity, list.get(1).in_room_id, 1);
                    }
                }
            });

            rankThreeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (list.size() < 3) return;
                    if (category == 4) {
                        if (list.get(2).gift_id != 0) {
                            Intent intent = new Intent(activity, RankGiftListActicity.class);
                            intent.putExtra("type", rankType - 1);
                            intent.putExtra("giftId", list.get(2).gift_id);
                            intent.putExtra("giftName", list.get(2).gift_name);
                            startActivity(intent);
                        }
                    } else if (list.get(2).in_room_id != 0) {
                        AppRouter.enterLiveRoom(activity, list.get(2).in_room_id, 1);
                    }
                }
            });
        }

        // Avatar taps follow the same rule as row taps, except that the gift board opens a
        // profile: category 3 enters a live room by uid, and every other category opens the
        // profile with uid and name.
        headOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First place needs no size check, since bindTopRanks returned early on an empty
                // list.
                if (category == 3) {
                    AppRouter.enterLiveRoom(activity, list.get(0).uid, 1);
                } else {
                    AppRouter.openProfileWithName(activity, list.get(0).uid, list.get(0).name);
                }
            }
        });

        headTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (list.size() < 2) return;
                if (category == 3) {
                    AppRouter.enterLiveRoom(activity, list.get(1).uid, 1);
                } else {
                    AppRouter.openProfileWithName(activity, list.get(1).uid, list.get(1).name);
                }
            }
        });

        headThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (list.size() < 3) return;
                if (category == 3) {
                    AppRouter.enterLiveRoom(activity, list.get(2).uid, 1);
                } else {
                    AppRouter.openProfileWithName(activity, list.get(2).uid, list.get(2).name);
                }
            }
        });

        // Only on the gift board do the crown animations become tap targets for entering the
        // entry's room; their visibility is not changed on that board.
        if (category == 4) {
            animOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (list.get(0).in_room_id != 0) {
                        AppRouter.enterLiveRoom(activity, list.get(0).in_room_id, 1);
                    }
                }
            });

            animTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (list.get(1).in_room_id != 0) {
                        AppRouter.enterLiveRoom(activity, list.get(1).in_room_id, 1);
                    }
                }
            });

            animThree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (list.get(2).in_room_id != 0) {
                        AppRouter.enterLiveRoom(activity, list.get(2).in_room_id, 1);
                    }
                }
            });
        }
        // Places one to three are already in the header, so the adapter gets a view of the list
        // from index 3. For example, 10 entries give the adapter indices 3 to 9, and three or
        // fewer give it an empty list, so rows from an earlier bind are cleared.
        if (list.size() > 3) {
            adapter.setData(list.subList(3, list.size()));
        } else {
            adapter.setData(new ArrayList<RankItemClass>());
        }
    }

    /**
     * Binds the signed-in user's bar from this page's result (rankRepository's shared fields hold
     * whichever page's fetch ended last).
     */
    private void bindMyRank(RankListInfo rankListInfo) {
        // Avatar and nickname come from the local session, not from the fetched result. They are
        // left unchanged when there is no profile.
        if (UserSession.getProfile() != null) {
            ImageUtils.loadDefaultAvatar(headMe, UserSession.getProfile().avatarUrl);
            nameMe.setText(UserSession.getProfile().nickname);
        }
        if (category == 1) {
            levelMe.setVisibility(View.VISIBLE);
            UserViewUtils.setCharmLevelImage(rankListInfo.my_level, levelMe);
            pointName.setText("魅力值： ");
        } else if (category == 2) {
            charmMe.setVisibility(View.VISIBLE);
            UserViewUtils.setWealthLevelImage(rankListInfo.my_level, charmMe);
            pointName.setText("财富值： ");
        } else {
            pointName.setText("人气值： ");
        }
        // The user's own score is shown raw, without the ten-thousand scaling the header uses.
        pointNumber.setText(rankListInfo.my_point + "");
        // Stored for the "me" bar click in initViews, which scrolls only for ranks 1 to 49.
        myRank = rankListInfo.my_rank;

        // A my_rank of 0 is shown as "我的排名50+" (my rank 50+), because a 0 here marks the user as
        // outside the ranked entries.
        if (rankListInfo.my_rank != 0) {
            rankMe.setText("我的排名" + rankListInfo.my_rank);
        } else {
            rankMe.setText("我的排名50+");
        }
    }

    @Override
    protected void initData() {
        // The gift board fetches with fetchRankGift and a fixed second argument of 0. Other boards
        // fetch with fetchRankList, passing the category shifted down by one, so category 2 is
        // sent as 1.
        if (category == 4) {
            new AsyncLoadTask(activity, false) {
                @Override
                protected Object doInBackground() {
                    // Runs off the UI thread; onResult then gets the object back and tags it 4 so
                    // bindData casts it as RankGiftInfo.
                    return HomeDataManager.getInstance().fetchRankGift(rankType - 1, 0);
                }

                @Override
                protected void onResult(View v, Object obj) {
                    bindData(obj, 4);
                }
            };
        } else {
            new AsyncLoadTask(activity, false) {
                @Override
                protected Object doInBackground() {
                    // Tag 1 in onResult makes bindData treat the result as RankListInfo and also
                    // bind the user's own rank bar.
                    return rankRepository.fetchRankList(rankType - 1, category - 1);
                }

                @Override
                protected void onResult(View v, Object obj) {
                    bindData(obj, 1);
                }
            };
        }
    }

    /**
     * Shared by first load and refresh. type 4 means a RankGiftInfo and any other value a
     * RankListInfo; a wrong pairing throws ClassCastException at the cast.
     */
    protected void bindData(Object obj, int type) {
        if (type == 4) {
            RankGiftInfo giftInfo = (RankGiftInfo) obj;
            // A null or empty gift result returns before any binding, so the previous header and
            // rows stay on screen.
            if (giftInfo != null && giftInfo.rank_list != null && giftInfo.rank_list.size() > 0) {
                List<RankItemClass> classes = new ArrayList<RankItemClass>();
                // Copies each gift entry into a RankItemClass so the header and adapter can use
                // one item type. Scores, pre_delta and suid are not copied, so they keep
                // RankItemClass's default values on this board.
                for (int i = 0; i < giftInfo.rank_list.size(); i++) {
                    RankGiftInfo.RankGiftClass rankGiftClass = giftInfo.rank_list.get(i);
                    RankItemClass itemClass = new RankItemClass();
                    itemClass.head = rankGiftClass.head;
                    itemClass.in_room_id = rankGiftClass.in_room_id;
                    itemClass.level = rankGiftClass.level;
                    itemClass.name = rankGiftClass.name;
                    itemClass.uid = rankGiftClass.uid;
                    itemClass.gift_icon = rankGiftClass.gift_icon;
                    itemClass.gift_name = rankGiftClass.gift_name;
                    itemClass.giftCount = rankGiftClass.gift_count;
                    itemClass.gift_id = rankGiftClass.gift_id;
                    classes.add(itemClass);
                }
                bindTopRanks(classes);
            }
        } else {
            // A null result binds nothing. A result whose rank_list is null or empty still updates
            // the user's own bar, since bindTopRanks only skips the header and rows.
            RankListInfo result = (RankListInfo) obj;
            if (result != null) {
                // The header is bound before the "me" bar; the two are independent, but both must
                // run for each new result to replace the old one.
                bindTopRanks(result.rank_list);
                bindMyRank(result);
            }
        }
    }

    @Override
    public void onRefresh() {
        // Refresh repeats initData's fetch and binding, but through AsyncRefreshTask tied to
        // recyclerView. The gift path passes false and the list path true as the third argument,
        // and only the list path overrides onFinish, with an empty body.
        if (category == 4) {
            new AsyncRefreshTask(activity, recyclerView, false) {
                @Override
                protected Object doInBackground() {
                    return HomeDataManager.getInstance().fetchRankGift(rankType - 1, 0);
                }

                @Override
                protected void onResult(Object obj) {
                    bindData(obj, 4);
                }
            };
        } else {
            new AsyncRefreshTask(activity, recyclerView, true) {
                @Override
                protected Object doInBackground() {
                    return rankRepository.fetchRankList(rankType - 1, category - 1);
                }

                @Override
                protected void onResult(Object obj) {
                    bindData(obj, 1);
                }

                @Override
                protected void onFinish() {

                }
            };
        }
    }

    /**
     * Required by XRecyclerView.LoadingListener. It is left empty because initViews turns loading
     * more off.
     */
    @Override
    public void onLoadMore() {

    }
}
