/*
 * Shows one home tab's room list in a RecyclerView whose header holds three featured rooms and, on
 * tab 0, a scrolling strip of public square entries with an avatar that slides as the entries
 * change. The tab number comes from the "type" argument and decides which HomeDataManager tab
 * listener the fragment registers; tab 0 also takes MessageManager's square listener. Data fetched
 * by loadDataInBackground or refreshData goes through onDataLoaded, which puts the first three
 * items in the header, hands the rest to the adapter and reports a content height through
 * HeightListener. lastLoadTime is shared by the home and square loads and gates both the
 * five-minute refresh on becoming visible and the 30-second square reload on messages.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.butterfly.R;
import com.qk.butterfly.gson.HomeBaseInfo;
import com.qk.butterfly.gson.PublicSquareInfo;
import com.qk.butterfly.gson.SquareInClass;
import com.qk.butterfly.module.message.PublicSquareActivity;
import com.qk.butterfly.view.VerticalTextview;

import java.util.Collections;
import java.util.List;

/**
 * Implements every tab listener interface, but initViews registers the instance with only the one
 * matching pageType, and tab 0 alone takes the square message listener.
 */
public class HomeFragment2 extends BaseFragment implements HomeDataManager.OnTabZeroListener, HomeDataManager.OnTabOneListener, HomeDataManager.OnTabTwoListener, HomeDataManager.OnTabThreeListener, HomeDataManager.OnTabFourListener, HomeDataManager.OnTabFiveListener, HomeDataManager.OnTabSixListener, OnMessageListener {

    /**
     * Tab number read from the "type" argument; initViews registers a listener only for values 0
     * to 6, and it stays 0 when no arguments were set.
     */
    private int pageType;

    private View loadingView;
    private RecyclerView recyclerView;
    private HomeRoomAdapter headerAdapter;

    private View headerView;
    private View headContentView;
    private SimpleDraweeView headImage1;
    private SimpleDraweeView headImage2;
    private SimpleDraweeView headImage3;
    private TextView tvPoint1;
    private TextView tvPoint2;
    private TextView tvPoint3;
    private TextView tvId1;
    private TextView tvId2;
    private TextView tvId3;
    private TextView tvTag1;
    private TextView tvTag2;
    private TextView tvTag3;
    private TextView tvName1;
    private TextView tvName2;
    private TextView tvName3;
    private ImageView ivAnim1;
    private ImageView ivAnim2;
    private ImageView ivAnim3;
    private View ivMedal1;
    private View ivMedal2;
    private View ivMedal3;
    private View vWai1;
    private View vWai2;
    private View vWai3;
    private View emptyView;
    private TextView tvTitle;
    private ImageView ivUser;

    private VerticalTextview verticalTextView;

    private View verticalContainer;
    private View lineBackView;
    private SimpleDraweeView squareHead1;
    private SimpleDraweeView squareHead2;

    /**
     * Shared singleton; the same instance holds the tab listener slots cleared in releaseResources
     * and the recommendList read by updateHeight.
     */
    private HomeDataManager dataManager = HomeDataManager.getInstance();

    /**
     * Last whole list received by onDataLoaded, before any split into header and rows, so
     * updateHeight can count every item; null until the first load returns or when a load yields
     * null.
     */
    private List<HomeBaseInfo> dataList;

    /**
     * True until the first setUserVisibleHint call; while true, onDataLoaded skips updateHeight
     * except on tab 1, and setUserVisibleHint skips the stale-data refresh.
     */
    private boolean firstLoad = true;

    private HeightListener heightListener = null;

    private int itemHeight = 0;

    /**
     * Square entries in reversed fetch order, indexed by the strip's index callback; null until a
     * fetch returns a non-empty list.
     */
    private List<SquareInClass> squareList = null;

    private long lastLoadTime;
    /**
     * Both animations are built only on tab 0, in initViews; on other tabs they stay null.
     */
    public Animation enterAnimation;
    public Animation exitAnimation;
    /**
     * Mirrors the last value passed to setUserVisibleHint.
     */
    public boolean userVisible;

    /**
     * Stores the tab number under "type", which onCreate reads back into pageType.
     */
    public static HomeFragment2 newInstance(int type) {
        HomeFragment2 fragment = new HomeFragment2();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            pageType = args.getInt("type");
        }

        attachLayout(R.layout.fragment_home_page, false);

        // Reset here so a recreated fragment again treats its next visibility change as the first
        // one.
        firstLoad = true;
    }

    @Override
    protected void initViews() {

        // Side of each featured tile: screen width minus 60dp, split three ways; at 1080px wide
        // and 3x density, (1080 - 180) / 3 = 300px.
        itemHeight = (ScreenUtil.screenWidth - ScreenUtil.dpToPx(60)) / 3;

        // Seeded at view setup so the five-minute stale check counts from now even before any data
        // arrives.
        lastLoadTime = System.currentTimeMillis();

        loadingView = rootView.findViewById(R.id.in_loading);
        // Fills the screen below a 250dp band and the status bar; at 1920px high, 3x density and a
        // 72px status bar, 1920 - 750 - 72 = 1098px.
        loadingView.getLayoutParams().height = ScreenUtil.screenHeight - ScreenUtil.dpToPx(250) - ScreenUtil.statusBarHeight;

        // Inflated with no parent and then added as the adapter's header, so the featured tiles
        // and the strip scroll with the list rows.
        headerView = LayoutInflater.from(activity).inflate(R.layout.view_page_header, null);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rcv_page);
        LayoutManagerHelper.setLinearLayoutManager(activity, recyclerView, false);
        headerAdapter = new HomeRoomAdapter(activity);
        headerAdapter.addHeaderView(headerView);
        recyclerView.setAdapter(headerAdapter);

        // Tab 0 needs the two 30dp, 500ms slides that swap the square avatars: the exit one moves
        // a view up out of place, the enter one brings a view up from 30dp below.
        if (pageType == 0) {
            dataManager.setOnTabZeroListener(this);
            MessageManager.getInstance().squareListener = this;

            enterAnimation = new TranslateAnimation(0, 0, ScreenUtil.dpToPx(30), 0);
            enterAnimation.setDuration(500);
            enterAnimation.setInterpolator(new LinearInterpolator());

            exitAnimation = new TranslateAnimation(0, 0, 0, -ScreenUtil.dpToPx(30));
            exitAnimation.setDuration(500);
            exitAnimation.setInterpolator(new LinearInterpolator());
        }

        if (pageType == 1) {
            dataManager.setOnTabOneListener(this);
        }

        if (pageType == 2) {
            dataManager.setOnTabTwoListener(this);
        }

        if (pageType == 3) {
            dataManager.setOnTabThreeListener(this);
        }

        if (pageType == 4) {
            dataManager.setOnTabFourListener(this);
        }

        if (pageType == 5) {
            dataManager.setOnTabFiveListener(this);
        }

        if (pageType == 6) {
            dataManager.setOnTabSixListener(this);
        }

        // Runs last because it sizes tiles from itemHeight and, on tab 0, starts the animations
        // built above.
        initHeaderViews();
    }

    private void initHeaderViews() {
        headImage1 = (SimpleDraweeView) headerView.findViewById(R.id.iv_home_head1);
        headImage2 = (SimpleDraweeView) headerView.findViewById(R.id.iv_home_head2);
        headImage3 = (SimpleDraweeView) headerView.findViewById(R.id.iv_home_head3);

        tvPoint1 = (TextView) headerView.findViewById(R.id.tv_home_point1);
        tvPoint2 = (TextView) headerView.findViewById(R.id.tv_home_point2);
        tvPoint3 = (TextView) headerView.findViewById(R.id.tv_home_point3);

        tvId1 = (TextView) headerView.findViewById(R.id.tv_home_id1);
        tvId2 = (TextView) headerView.findViewById(R.id.tv_home_id2);
        tvId3 = (TextView) headerView.findViewById(R.id.tv_home_id3);

        tvTag1 = (TextView) headerView.findViewById(R.id.tv_home_tag1);
        tvTag2 = (TextView) headerView.findViewById(R.id.tv_home_tag2);
        tvTag3 = (TextView) headerView.findViewById(R.id.tv_home_tag3);

        tvName1 = (TextView) headerView.findViewById(R.id.tv_home_name1);
        tvName2 = (TextView) headerView.findViewById(R.id.tv_home_name2);
        tvName3 = (TextView) headerView.findViewById(R.id.tv_home_name3);

        ivAnim1 = (ImageView) headerView.findViewById(R.id.iv_home_anim1);
        ivAnim2 = (ImageView) headerView.findViewById(R.id.iv_home_anim2);
        ivAnim3 = (ImageView) headerView.findViewById(R.id.iv_home_anim3);

        ivMedal1 = headerView.findViewById(R.id.iv_medal_1);
        ivMedal2 = headerView.findViewById(R.id.iv_medal_2);
        ivMedal3 = headerView.findViewById(R.id.iv_medal_3);

        vWai1 = headerView.findViewById(R.id.v_wai1);
        vWai2 = headerView.findViewById(R.id.v_wai2);
        vWai3 = headerView.findViewById(R.id.v_wai3);

        emptyView = headerView.findViewById(R.id.v_nothing);
        tvTitle = (TextView) headerView.findViewById(R.id.tv_home_title);
        headContentView = headerView.findViewById(R.id.v_head);

        ivUser = (ImageView) headerView.findViewById(R.id.iv_home_user);

        // Each tile takes the itemHeight computed in initViews, so this needs that assignment to
        // have run first.
        vWai1.getLayoutParams().height = itemHeight;
        vWai2.getLayoutParams().height = itemHeight;
        vWai3.getLayoutParams().height = itemHeight;

        verticalTextView = (VerticalTextview) headerView.findViewById(R.id.tv_vertical);

        verticalContainer = headerView.findViewById(R.id.v_vertical);
        lineBackView = headerView.findViewById(R.id.v_line_back);

        squareHead1 = (SimpleDraweeView) headerView.findViewById(R.id.v_square_head);
        squareHead2 = (SimpleDraweeView) headerView.findViewById(R.id.v_square_head1);

        // Both the strip's container and the text itself open the public square screen.
        verticalContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(PublicSquareActivity.class);
            }
        });

        verticalTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(PublicSquareActivity.class);
            }
        });

        // On each scroll of the strip, squareHead2 shows the new entry's avatar at once and slides
        // in while squareHead1 slides out; squareHead1 takes the same avatar 500ms later, the
        // length of both animations, so the two agree once they settle. Indexes outside squareList
        // are ignored.
        verticalTextView.setOnIndexChangedListener(new VerticalTextview.OnIndexChangedListener() {
            @Override
            public void onIndexChanged(int index) {
                if (squareList != null && squareList.size() > 0) {
                    if (squareList.size() > index && index >= 0) {
                        final String head = squareList.get(index).head;

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ImageUtils.loadDefaultAvatar(squareHead1, head);
                            }
                        }, 500);
                        ImageUtils.loadDefaultAvatar(squareHead2, head);
                        squareHead1.startAnimation(exitAnimation);
                        squareHead2.startAnimation(enterAnimation);
                    }
                }
            }
        });

        // Sets up the strip before any items exist; on tabs other than 0 it is hidden.
        updateVerticalTextStyle();

        // Initial square fetch for tab 0: a non-empty list is reversed, shown, scrolled once and
        // the avatar slides started. Unlike loadSquareList, it leaves lastLoadTime untouched.
        if (pageType == 0) {
            new AsyncLoadTask(activity, false) {
                @Override
                protected Object doInBackground() {
                    return LiveRoomManager.getInstance().fetchPublicSquare();
                }

                @Override
                protected void onResult(View view, Object result) {
                    PublicSquareInfo info = (PublicSquareInfo) result;
                    if (info != null && info.list != null && info.list.size() > 0) {
                        squareList = info.list;
                        Collections.reverse(squareList);
                        verticalTextView.setItems(squareList);
                        verticalTextView.scrollToNext();
                        squareHead1.startAnimation(exitAnimation);
                        squareHead2.startAnimation(enterAnimation);
                    }
                }
            };
        }
    }

    /**
     * Fills the three featured tiles from the first three items; null or fewer than three hides
     * the whole tile row. Tab 1's icon and title are set before that check, so they apply even for
     * the null that onDataLoaded always passes on tab 1.
     */
    private void bindHeaderData(final List<HomeBaseInfo> list) {

        if (pageType == 1) {
            ivUser.setImageResource(R.drawable.ic_home_user);
            tvTitle.setText("优质个人");
        }

        if (list != null && list.size() >= 3) {
            headContentView.setVisibility(View.VISIBLE);

            // The medal shows only when the item has a non-empty medal_url; the URL itself is not
            // loaded here.
            if (!TextUtils.isEmpty(list.get(0).medal_url)) {
                ivMedal1.setVisibility(View.VISIBLE);
            } else {
                ivMedal1.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(list.get(1).medal_url)) {
                ivMedal2.setVisibility(View.VISIBLE);
            } else {
                ivMedal2.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(list.get(2).medal_url)) {
                ivMedal3.setVisibility(View.VISIBLE);
            } else {
                ivMedal3.setVisibility(View.GONE);
            }

            ImageUtils.loadWithDefaultRadius(headImage1, list.get(0).cover);
            ImageUtils.loadWithDefaultRadius(headImage2, list.get(1).cover);
            ImageUtils.loadWithDefaultRadius(headImage3, list.get(2).cover);

            tvPoint1.setText(String.valueOf(list.get(0).user_count));
            tvPoint2.setText(String.valueOf(list.get(1).user_count));
            tvPoint3.setText(String.valueOf(list.get(2).user_count));

            // Shows suid when it is nonzero, otherwise uid: suid 0 with uid 123 gives "ID: 123".
            tvId1.setText(String.valueOf("ID: " + (list.get(0).suid == 0 ? list.get(0).uid : list.get(0).suid)));
            tvId2.setText(String.valueOf("ID: " + (list.get(1).suid == 0 ? list.get(1).uid : list.get(1).suid)));
            tvId3.setText(String.valueOf("ID: " + (list.get(2).suid == 0 ? list.get(2).uid : list.get(2).suid)));

            tvName1.setText(list.get(0).title);
            tvName2.setText(list.get(1).title);
            tvName3.setText(list.get(2).title);

            // Tag chip with transparent fill, 2dp corners and an outline of half of dpToPx(1) in
            // integer pixels (1px at 3x density), outline and text both coloured from tag_color; a
            // value Color.parseColor rejects makes it throw. The chip is hidden when tag is empty.
            if (!TextUtils.isEmpty(list.get(0).tag)) {
                tvTag1.setVisibility(View.VISIBLE);

                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setColor(Color.parseColor("#00000000"));
                // 设置边框半径
                gradientDrawable.setCornerRadius(ScreenUtil.dpToPx(2));
                // 设置边框色
                gradientDrawable.setStroke(ScreenUtil.dpToPx(1) / 2, Color.parseColor(String.valueOf(list.get(0).tag_color)));
                tvTag1.setBackground(gradientDrawable);

                tvTag1.setTextColor(Color.parseColor(String.valueOf(list.get(0).tag_color)));
                tvTag1.setText(list.get(0).tag);
            } else {
                tvTag1.setVisibility(View.GONE);
            }

            // Same chip rule for the second item.
            if (!TextUtils.isEmpty(list.get(1).tag)) {
                tvTag2.setVisibility(View.VISIBLE);

                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setColor(Color.parseColor("#00000000"));
                // 设置边框半径
                gradientDrawable.setCornerRadius(ScreenUtil.dpToPx(2));
                // 设置边框色
                gradientDrawable.setStroke(ScreenUtil.dpToPx(1) / 2, Color.parseColor(String.valueOf(list.get(1).tag_color)));
                tvTag2.setBackground(gradientDrawable);

                tvTag2.setTextColor(Color.parseColor(String.valueOf(list.get(1).tag_color)));
                tvTag2.setText(list.get(1).tag);
            } else {
                tvTag2.setVisibility(View.GONE);
            }

            // Same chip rule for the third item.
            if (!TextUtils.isEmpty(list.get(2).tag)) {
                tvTag3.setVisibility(View.VISIBLE);

                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setColor(Color.parseColor("#00000000"));
                // 设置边框半径
                gradientDrawable.setCornerRadius(ScreenUtil.dpToPx(2));
                // 设置边框色
                gradientDrawable.setStroke(ScreenUtil.dpToPx(1) / 2, Color.parseColor(String.valueOf(list.get(2).tag_color)));
                tvTag3.setBackground(gradientDrawable);

                tvTag3.setTextColor(Color.parseColor(String.valueOf(list.get(2).tag_color)));
                tvTag3.setText(list.get(2).tag);
            } else {
                tvTag3.setVisibility(View.GONE);
            }

            // The indicator shows only when seat_num is above zero; its drawable has to be an
            // AnimationDrawable, since it is cast and started here.
            if (list.get(0).seat_num > 0) {
                ivAnim1.setVisibility(View.VISIBLE);
                ((AnimationDrawable) ivAnim1.getDrawable()).start();
            } else {
                ivAnim1.setVisibility(View.GONE);
            }

            if (list.get(1).seat_num > 0) {
                ivAnim2.setVisibility(View.VISIBLE);
                ((AnimationDrawable) ivAnim2.getDrawable()).start();
            } else {
                ivAnim2.setVisibility(View.GONE);
            }

            if (list.get(2).seat_num > 0) {
                ivAnim3.setVisibility(View.VISIBLE);
                ((AnimationDrawable) ivAnim3.getDrawable()).start();
            } else {
                ivAnim3.setVisibility(View.GONE);
            }

            // Each tile opens its own item's room; every bind replaces these listeners, so a click
            // always uses the latest list.
            headerView.findViewById(R.id.v_header1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppRouter.enterLiveRoom(activity, list.get(0).room_id, 1);
                }
            });

            headerView.findViewById(R.id.v_header2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppRouter.enterLiveRoom(activity, list.get(1).room_id, 1);
                }
            });

            headerView.findViewById(R.id.v_header3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppRouter.enterLiveRoom(activity, list.get(2).room_id, 1);
                }
            });
        } else {
            // Null or fewer than three items: the tile row is hidden and its old contents are left
            // as they were.
            headContentView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
        loadData((View) null);
    }

    @Override
    protected Object loadDataInBackground() {
        // Same fetch that refreshData makes, with the same empty second argument.
        return dataManager.fetchHomeData(pageType, "");
    }

    @Override
    protected void onDataLoaded(Object value) {
        // Stamped before any check on the result, so even a null or empty load resets the
        // five-minute and 30-second windows.
        lastLoadTime = System.currentTimeMillis();

        dataList = (List<HomeBaseInfo>) value;

        // The loading view is hidden only when items arrived; a null or empty result leaves it
        // showing.
        if (dataList != null && dataList.size() > 0) {
            hideLoading(null);
        }

        // Tab 1 puts every item in the list rows and none in the tiles; the null call hides the
        // tiles but still sets tab 1's title.
        if (pageType == 1) {
            bindHeaderData(null);
            headerAdapter.setData(dataList);
        } else {
            // On other tabs a null result leaves the header and rows as they were.
            if (dataList != null) {
                // Three or more items: the first three fill the tiles and the rest become rows, so
                // 10 items give 3 tiles and 7 rows. emptyView is shown when more than three arrive
                // and hidden at exactly three.
                if (dataList.size() >= 3) {
                    emptyView.setVisibility(View.VISIBLE);
                    if (dataList.size() == 3) {
                        emptyView.setVisibility(View.GONE);
                    }

                    bindHeaderData(dataList.subList(0, 3));
                    headerAdapter.setData(dataList.subList(3, dataList.size()));
                } else {
                    // Fewer than three: all items become rows and the tiles are hidden; emptyView
                    // shows, except on tab 0 with an empty list.
                    emptyView.setVisibility(View.VISIBLE);
                    if (pageType == 0 && dataList.size() == 0) {
                        emptyView.setVisibility(View.GONE);
                    }

                    bindHeaderData(null);
                    headerAdapter.setData(dataList);
                }
            }
        }

        // After the first visibility change every load reports a height; before it only tab 1
        // does, and the other tabs report when setUserVisibleHint marks them visible.
        if (!firstLoad) {
            updateHeight();
        } else {
            if (pageType == 1) {
                updateHeight();
            }
        }
    }

    /**
     * Tab 0 shows the strip, scrolling every 3000ms with 500ms transitions, over a white line
     * background; other tabs hide the strip and give that line a different background colour.
     */
    private void updateVerticalTextStyle() {
        if (pageType == 0) {
            verticalContainer.setVisibility(View.VISIBLE);
            verticalTextView.setTextStyle(14, 5, Color.parseColor("#666666"));
            verticalTextView.startScrolling(3000);
            verticalTextView.setAnimationDuration(500);
            lineBackView.setBackgroundColor(Color.WHITE);
        } else {
            verticalContainer.setVisibility(View.GONE);
            lineBackView.setBackgroundColor(Color.parseColor("#f7f7f7"));
        }
    }

    /**
     * Estimates the list height at 80dp per row and passes it to heightListener; no height is
     * reported when no listener is set.
     */
    public void updateHeight() {

        int height = 0;

        if (pageType == 0) {
            if (dataList != null) {
                height = ScreenUtil.dpToPx(dataList.size() * 80);
            }

            if (dataManager.recommendList != null) {
                if (dataManager.recommendList.size() >= 3) {
                    height += HomeFragment.maxHeight + ScreenUtil.dpToPx(70);
                } else {
                    height += dataManager.recommendList.size() * 80;
                }
            }

            // When dataList is non-null this block sets the tab 0 height: with three or more
            // recommended entries the first three items are left out of the row count and
            // maxHeight plus 70dp added, so 8 items give 5 * 80 = 400dp plus those; otherwise
            // every item counts at 80dp.
            if (dataManager.recommendList != null) {
                if (dataManager.recommendList.size() >= 3) {
                    if (dataList != null) {
                        height = ScreenUtil.dpToPx((dataList.size() - 3) * 80);
                    }
                    height += HomeFragment.maxHeight + ScreenUtil.dpToPx(70);
                } else {
                    if (dataList != null) {
                        height = ScreenUtil.dpToPx(dataList.size() * 80);
                    }
                }
            } else {
                if (dataList != null) {
                    height = ScreenUtil.dpToPx(dataList.size() * 80);
                }
            }

            // Tab 0 reports minHeight in place of any smaller value.
            if (height < HomeFragment.minHeight) {
                if (heightListener != null) {
                    heightListener.onHeightChanged(HomeFragment.minHeight);
                }
            } else {
                if (heightListener != null) {
                    heightListener.onHeightChanged(height);
                }
            }
        } else {
            // For tabs other than 0, with 10 entries on tab 2 at 3x density: (10 - 3) * 80 = 560dp
            // = 1680px, plus maxHeight. Tab 1 counts all rows plus 40dp. Fewer than 3 entries
            // count all rows with no spacing. A null list falls back to minHeight.
            if (dataList != null) {
                if (dataList.size() >= 3) {
                    if (pageType == 1) {
                        height = ScreenUtil.dpToPx(dataList.size() * 80) + ScreenUtil.dpToPx(40);
                    } else {
                        height = ScreenUtil.dpToPx((dataList.size() - 3) * 80) + HomeFragment.maxHeight;
                    }
                } else {
                    height = ScreenUtil.dpToPx(dataList.size() * 80);
                }
            }

            if (height < HomeFragment.minHeight) {
                height = HomeFragment.minHeight;
            }
            if (heightListener != null) {
                heightListener.onHeightChanged(height);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        // Every time the tab becomes visible it re-reports its height, so the listener receives
        // the height of the tab now shown.
        if (isVisibleToUser) {
            updateHeight();
        }

        // After the first call, becoming visible more than five minutes (300000ms) past
        // lastLoadTime refreshes: loaded at t and shown again at t plus 6 minutes refetches, at t
        // plus 4 minutes does not.
        if (!firstLoad) {
            if (isVisibleToUser) {
                if (System.currentTimeMillis() > lastLoadTime + 5 * 60000) {
                    refreshData();
                }
            }
        }

        // The first call only clears the flag, whether it reports the tab visible or hidden.
        if (firstLoad) {
            firstLoad = false;
        }
    }

    /**
     * refreshData's onBeforeShow calls onRefresh on this listener with no null check, so it has to
     * be set before a refresh runs.
     */
    public void setHeightListener(HeightListener listener) {
        this.heightListener = listener;
    }

    /**
     * Refreshes only while this fragment is user-visible; position is ignored, and the same holds
     * for the other six tab callbacks.
     */
    @Override
    public void onTabZero(int position) {
        if (getUserVisibleHint()) {
            refreshData();
        }
    }

    /**
     * Refetches this tab's data outside the base class loader and routes the result through
     * onDataLoaded, so header, rows and height update as on the first load; tab 0 also starts a
     * square refetch.
     */
    public void refreshData() {
        new AsyncLoadTask(activity, false) {
            @Override
            protected Object doInBackground() {
                return dataManager.fetchHomeData(pageType, "");
            }

            @Override
            protected void onResult(View loadingView, Object data) {
                onDataLoaded(data);
            }

            @Override
            protected void onBeforeShow(View loadingView) {
                heightListener.onRefresh();
            }
        };

        if (pageType == 0) {
            loadSquareList();
        }
    }

    @Override
    public void onTabOne(int position) {
        if (getUserVisibleHint()) {
            refreshData();
        }
    }

    @Override
    public void onTabTwo(int position) {
        if (getUserVisibleHint()) {
            refreshData();
        }
    }

    @Override
    public void onTabThree(int position) {
        if (getUserVisibleHint()) {
            refreshData();
        }
    }

    @Override
    public void onTabFour(int position) {
        if (getUserVisibleHint()) {
            refreshData();
        }
    }

    @Override
    public void onTabFive(int position) {
        if (getUserVisibleHint()) {
            refreshData();
        }
    }

    @Override
    public void onTabSix(int position) {
        if (getUserVisibleHint()) {
            refreshData();
        }
    }

    /**
     * onHeightChanged receives the pixel height computed by updateHeight; onRefresh is called from
     * refreshData's onBeforeShow.
     */
    public interface HeightListener {
        void onHeightChanged(int height);

        void onRefresh();
    }

    @Override
    public void onMessage(final ChatMessage2 m) {

        // The check and reload are posted to the UI thread, where the strip and squareList are
        // updated.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                boolean isOverTime = false;

                // lastLoadTime is also stamped by home data loads, so a recent tab load holds back
                // square reloads for 30 seconds as well.
                if (System.currentTimeMillis() > (lastLoadTime + 30000)) {
                    isOverTime = true;
                }

                // Message type 1012 reloads the square list, at most once every 30 seconds
                if (m.type == 1012 && isOverTime) {
                    loadSquareList();
                }
            }
        });
    }

    /**
     * Refetches square entries and stamps lastLoadTime on any result; a non-empty list replaces
     * squareList in reversed order. Only the first fill calls scrollToNext, later fills swap the
     * items without forcing a scroll, and a null or empty result keeps the old entries.
     */
    public void loadSquareList() {
        new AsyncLoadTask(activity, false) {
            @Override
            protected Object doInBackground() {
                return LiveRoomManager.getInstance().fetchPublicSquare();
            }

            @Override
            protected void onResult(View view, Object result) {
                lastLoadTime = System.currentTimeMillis();
                PublicSquareInfo info = (PublicSquareInfo) result;
                if (info != null && info.list != null && info.list.size() > 0) {
                    if (squareList == null) {
                        squareList = info.list;
                        Collections.reverse(squareList);
                        verticalTextView.setItems(squareList);
                        verticalTextView.scrollToNext();
                    } else {
                        squareList = info.list;
                        Collections.reverse(squareList);
                        verticalTextView.setItems(squareList);
                    }
                }
            }
        };
    }

    /**
     * Clears the shared square listener on every tab, including tabs that never registered it.
     * Also clears the tab listener this fragment registered, unless a newer fragment has taken it.
     */
    @Override
    protected void releaseResources() {
        MessageManager.getInstance().squareListener = null;
        if (dataManager.tabZeroListener == this) {
            dataManager.setOnTabZeroListener(null);
        } else if (dataManager.tabOneListener == this) {
            dataManager.setOnTabOneListener(null);
        } else if (dataManager.tabTwoListener == this) {
            dataManager.setOnTabTwoListener(null);
        } else if (dataManager.tabThreeListener == this) {
            dataManager.setOnTabThreeListener(null);
        } else if (dataManager.tabFourListener == this) {
            dataManager.setOnTabFourListener(null);
        } else if (dataManager.tabFiveListener == this) {
            dataManager.setOnTabFiveListener(null);
        } else if (dataManager.tabSixListener == this) {
            dataManager.setOnTabSixListener(null);
        }
    }
}
