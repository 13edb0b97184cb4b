/*
 * Builds the home screen: a pull-to-refresh room list whose header holds a banner and a seven-page
 * ViewPager of HomeFragment2 tabs. A second copy of the tab title row sits in the root layout and
 * appears once the list is scrolled past 100dp. initViews wires the views, the indicator bar and
 * the pages. initData loads type 0 home data through HomeDataManager and sizes the pager from the
 * number of items returned. Both title rows and both indicator views are kept in step by
 * resetTabStyles, selectTab and the page listener. Pull-to-refresh is forwarded to the manager's
 * listener for the current page.
 */
package unnamed;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qk.butterfly.R;
import com.qk.butterfly.main.adapter.recyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment implements HomeFragment2.HeightListener, View.OnClickListener, XRecyclerView.LoadingListener {
    /**
     * Shared static bounds set elsewhere in this class: minHeight in onCreate and maxHeight in
     * initViews. They are static, so every instance sees the last values written.
     */
    public static int minHeight;
    public static int maxHeight;

    private RelativeLayout.LayoutParams indicatorParams;
    private XRecyclerView roomList;
    private HomeRoomAdapter roomAdapter;
    private View headerView;
    private View indicatorLine;
    private View indicatorView;
    private View menuView;
    private BannerView bannerView;
    private LinearLayout searchBar;
    private ImageView liveButton;
    private int indicatorWidth;
    private int indicatorOffset;
    /**
     * Width of one tab cell: the screen width split into tabCount equal parts with integer
     * division.
     */
    private int tabStep;
    private HomeDataManager dataManager = HomeDataManager.getInstance();
    public int headerHeight;
    /**
     * Indexed by page position 0 to 6, parallel to tagIds. tabWeekTitles is the same for
     * tagWeekIds, the copy of the row in the root layout.
     */
    private TextView[] tabTitles = new TextView[7];
    private TextView[] tabWeekTitles = new TextView[7];
    private final int tabCount = 7;
    private final int tagCount = 6;
    private final int[] tagIds = {R.id.tv_tag1, R.id.tv_tag2, R.id.tv_tag3, R.id.tv_tag4, R.id.tv_tag5, R.id.tv_tag6, R.id.tv_tag7};
    private final int[] tagWeekIds = {R.id.tv_tag_w1, R.id.tv_tag_w2, R.id.tv_tag_w3, R.id.tv_tag_w4, R.id.tv_tag_w5, R.id.tv_tag_w6, R.id.tv_tag_w7};
    private ViewPager headerPager;
    private FragmentPagerAdapter tabPagerAdapter;
    private List<HomeFragment2> tabFragments;
    int currentTab = 0;
    public int itemWidth = 0;
    public int textSizeNormal = 14;
    public int textSizeSelected = 18;
    public int unusedSize = 4;

    @Override
    protected void initViews() {
        // A row of three recommended items with 60dp of total spacing. Example: a 1080px screen at
        // density 3 gives (1080 - 180) / 3 = 300px per item, so maxHeight = 300 + 240 = 540px.
        itemWidth = (ScreenUtil.screenWidth - ScreenUtil.dpToPx(60)) / 3;
        maxHeight = itemWidth + ScreenUtil.dpToPx(80);
        headerView = LayoutInflater.from(activity).inflate(R.layout.home_header_view, null);
        searchBar = (LinearLayout) rootView.findViewById(R.id.v_search);
        liveButton = (ImageView) rootView.findViewById(R.id.iv_live);
        roomAdapter = new HomeRoomAdapter(activity);
        roomList = (XRecyclerView) rootView.findViewById(R.id.rcv_home);
        headerPager = (ViewPager) headerView.findViewById(R.id.vp_home);
        indicatorView = headerView.findViewById(R.id.v_line_bg);
        indicatorLine = rootView.findViewById(R.id.v_line_bg_w);
        menuView = rootView.findViewById(R.id.hsv_menu_w);
        LayoutManagerHelper.setLinearLayoutManager(activity, roomList, true);
        // The duplicate tab menu in the root layout shows only after the list has scrolled more
        // than 100dp, which is when the header's own title row has scrolled away.
        roomList.setScrollYListener(new XRecyclerView.ScrollYListener() {
            @Override
            public void onScrollY(int scrollY) {
                if (scrollY > ScreenUtil.dpToPx(100)) {
                    menuView.setVisibility(View.VISIBLE);
                } else {
                    menuView.setVisibility(View.GONE);
                }
            }
        });
        roomList.setPullRefreshEnabled(true);
        // Only pull-to-refresh is used; onLoadMore is empty.
        roomList.setLoadingMoreEnabled(false);
        roomList.setLoadingListener(this);
        roomList.setAdapter(roomAdapter);
        roomList.addHeaderView(headerView);

        searchBar.setOnClickListener(this);
        liveButton.setOnClickListener(this);

        // The indicator must be set up before initPages, because the page listener writes into
        // indicatorParams.
        initIndicator();
        initTagViews();
        bannerView = new BannerView(activity, (RelativeLayout) headerView.findViewById(R.id.v_banner), "");
        initPages();
    }

    private void initIndicator() {
        indicatorParams = (RelativeLayout.LayoutParams) indicatorView.getLayoutParams();
        DisplayMetrics metric = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        indicatorWidth = ScreenUtil.dpToPx(20);
        // Centres a 20dp bar inside one tab cell. Example: a 1080px screen with a 60px bar gives
        // tabStep 154 and offset (154 - 60) / 2 = 47, so tab 2 sits at 2 * 154 + 47 = 355.
        indicatorOffset = (ScreenUtil.screenWidth / tabCount - indicatorWidth) / 2;
        tabStep = ScreenUtil.screenWidth / tabCount;
        indicatorParams.width = indicatorWidth;
        indicatorParams.leftMargin = indicatorOffset;
        indicatorView.setLayoutParams(indicatorParams);
        // Both indicators share one LayoutParams object, so any change to leftMargin must be
        // reapplied to both views.
        indicatorLine.setLayoutParams(indicatorParams);
    }

    /**
     * Both id arrays have tabCount entries, which matches the length of the two TextView arrays.
     */
    private void initTagViews() {
        for (int i = 0; i < tagIds.length; i++) {
            tabTitles[i] = (TextView) headerView.findViewById(tagIds[i]);
            tabTitles[i].setOnClickListener(this);
        }
        for (int i = 0; i < tagWeekIds.length; i++) {
            tabWeekTitles[i] = (TextView) rootView.findViewById(tagWeekIds[i]);
            tabWeekTitles[i].setOnClickListener(this);
        }
    }

    @Override
    protected void initData() {
        new AsyncLoadTask(activity, false) {
            @Override
            protected Object doInBackground() {
                return dataManager.fetchHomeData(0, "");
            }

            @Override
            protected void onResult(View view, Object o) {
                // The result holds the recommended entries followed by the hot entries. It is null
                // when the fetch failed, and then the height falls back to 70dp and is then raised
                // to minHeight.
                List hotLives = (List) o;
                int height = ScreenUtil.dpToPx(70);
                if (dataManager.recommendList != null) {
                    // With recommended entries, the first three are left out of the 80dp-per-row
                    // count, and maxHeight is added for the recommended block. Example: 3
                    // recommended plus 5 hot gives 70dp + 400dp in pixels, plus maxHeight.
                    if (dataManager.recommendList.size() >= 3) {
                        if (hotLives != null) {
                            height += ScreenUtil.dpToPx((hotLives.size() - 3)* 80);   // 每个热门item高度 80dp
                        }
                        height += maxHeight;
                    } else {
                        if (hotLives != null) {
                            height += ScreenUtil.dpToPx(hotLives.size() * 80);
                        }
                    }
                } else {
                    if (hotLives != null) {
                        height += ScreenUtil.dpToPx(hotLives.size() * 80);
                    }
                }
                // The pager is never made shorter than minHeight.
                if (height < minHeight) {
                    setHeaderHeight(minHeight);
                } else {
                    setHeaderHeight(height);
                }
                refreshBanner();
            }
        };
    }


    /**
     * Page order is the tab order on screen. Each page is built with a type number, and onRefresh
     * pairs page indexes with manager listeners by that same number: index 1 uses type 2, index 3
     * uses 6, and index 6 uses 1.
     */
    public void initPages() {
        tabFragments = new ArrayList<>();
        tabFragments.add(HomeFragment2.newInstance(0));
        tabFragments.add(HomeFragment2.newInstance(2));
        tabFragments.add(HomeFragment2.newInstance(3));
        tabFragments.add(HomeFragment2.newInstance(6));
        tabFragments.add(HomeFragment2.newInstance(5));
        tabFragments.add(HomeFragment2.newInstance(4));
        tabFragments.add(HomeFragment2.newInstance(1));

        for (int i = 0; i < tabFragments.size(); i++) {
            tabFragments.get(i).setHeightListener(this);
        }

        tabPagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return tabFragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return tabFragments.get(position);
            }
        };
        headerPager.setAdapter(tabPagerAdapter);
        headerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // On the last page position + 1 equals the tab count, and the bar is left where it
                // is.
                if (position + 1 == tabTitles.length) return;   // 最后一页不移动指示条
                // A drag toward the next page reports the current page as position, so the bar
                // moves forward by positionOffset of a cell. Otherwise position is the previous
                // page, and the bar sits (1 - positionOffset) cells left of the current tab.
                if (position == currentTab) {                   // 向后滑动
                    indicatorParams.leftMargin = (int) (tabStep * positionOffset + (tabStep * currentTab)) + indicatorOffset;
                } else {
                    indicatorParams.leftMargin = (int) (-tabStep * (1 - positionOffset) + (tabStep * currentTab)) + indicatorOffset;
                }
                indicatorView.setLayoutParams(indicatorParams);                   // 设置头部指示条
                indicatorLine.setLayoutParams(indicatorParams);                   // 设置头部指示条
            }

            @Override
            public void onPageSelected(int position) {
                currentTab = position;
                resetTabStyles();
                selectTab(currentTab);
                indicatorParams.leftMargin = tabStep * currentTab + indicatorOffset;
                indicatorView.setLayoutParams(indicatorParams);                   // 设置头部指示条
                indicatorLine.setLayoutParams(indicatorParams);                   // 设置头部指示条
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // State 0 is the idle scroll state. The styles and bar are snapped to currentTab
                // so that fractional drag positions do not linger.
                if (state == 0) {
                    resetTabStyles();
                    selectTab(currentTab);
                    indicatorParams.leftMargin = tabStep * currentTab + indicatorOffset;
                    indicatorView.setLayoutParams(indicatorParams);                   // 设置头部指示条
                    indicatorLine.setLayoutParams(indicatorParams);                   // 设置头部指示条
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        attachLayout(R.layout.fragment_home, false);
        UserViewUtils.fixStatusBarPadding(activity, rootView);
        // Screen height less 250dp of fixed chrome and the status bar. headerHeight is computed
        // the same way with 109dp, and the two are compared in setHeaderHeight.
        minHeight = ScreenUtil.screenHeight - ScreenUtil.dpToPx(130 + 60 + 60) - ScreenUtil.statusBarHeight;
        headerHeight = ScreenUtil.screenHeight - ScreenUtil.dpToPx(109) - ScreenUtil.statusBarHeight;
    }

    @Override
    public void onResume() {
        super.onResume();
        UserViewUtils.enableImmersiveMode(getActivity());
    }

    private void refreshBanner() {
        // The flag is cleared before showing, so a later refresh with unchanged banner JSON does
        // not rebuild the banner view.
        if (dataManager.bannerChanged) {
            dataManager.bannerChanged = false;
            bannerView.showBanners(dataManager.bannerList);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.v_search:
                addFragment(new SearchFragment());
                break;
            case R.id.iv_live:
                AppRouter.enterLiveRoom(activity, UserSession.getUid(), 1);
                break;
            // Every other registered click comes from a tab title. Styles are reset first, and
            // onTabClicked then highlights the new tab.
            default:
                resetTabStyles();
                onTabClicked(view.getId());
        }
    }

    private void onTabClicked(int id) {
        int position = -1;
        // The clicked view may belong to either title row. Both rows map an id to the same page
        // index, and -1 means no match.
        for (int i = 0; i < tagIds.length; i++) {
            if (tagIds[i] == id) {
                position = i;
                break;
            }
        }
        for (int i = 0; i < tagWeekIds.length; i++) {
            if (tagWeekIds[i] == id) {
                position = i;
                break;
            }
        }
        if (position == -1) return;
        indicatorParams.leftMargin = tabStep * position + indicatorOffset;
        indicatorView.setLayoutParams(indicatorParams);
        indicatorLine.setLayoutParams(indicatorParams);
        selectTab(position);
    }

    /**
     * The same index is used to style both title rows, so position must be within 0 to 6.
     */
    private void selectTab(int position) {
        headerPager.setCurrentItem(position);                // 切换title也响应滑动
        tabTitles[position].setTextColor(Color.parseColor("#333333"));
        tabWeekTitles[position].setTextColor(Color.parseColor("#333333"));
        tabTitles[position].setTextSize(textSizeSelected);
        tabWeekTitles[position].setTextSize(textSizeSelected);
    }

    private void resetTabStyles() {
        for (int i = 0; i < tagIds.length; i++) {
            tabTitles[i].setTextColor(Color.parseColor("#999999"));
            tabWeekTitles[i].setTextColor(Color.parseColor("#999999"));
            tabTitles[i].setTextSize(textSizeNormal);
            tabWeekTitles[i].setTextSize(textSizeNormal);
        }
    }

    /**
     * A height below headerHeight also hides the duplicate tab menu. The pager height is then set
     * directly and a layout pass is requested.
     */
    public void setHeaderHeight(int height) {
        if (height < headerHeight) {
            menuView.setVisibility(View.GONE);
        }
        headerPager.getLayoutParams().height = height;
        headerPager.requestLayout();
    }

    /**
     * Tab pages report their content height here, and it replaces the height computed in initData.
     */
    @Override
    public void onHeightChanged(int height) {
        setHeaderHeight(height);
    }

    /**
     * Each page index calls the listener for the type it was created with in initPages. The list's
     * refresh indicator is dismissed after a fixed 1000ms, whatever the tab does.
     */
    @Override
    public void onRefresh() {
        if (dataManager.tabZeroListener != null && currentTab == 0) {
            dataManager.tabZeroListener.onTabZero(currentTab);
        }
        if (dataManager.tabTwoListener != null && currentTab == 1) {
            dataManager.tabTwoListener.onTabTwo(currentTab);
        }
        if (dataManager.tabThreeListener != null && currentTab == 2) {
            dataManager.tabThreeListener.onTabThree(currentTab);
        }
        if (dataManager.tabSixListener != null && currentTab == 3) {
            dataManager.tabSixListener.onTabSix(currentTab);
        }
        if (dataManager.tabFiveListener != null && currentTab == 4) {
            dataManager.tabFiveListener.onTabFive(currentTab);
        }
        if (dataManager.tabFourListener != null && currentTab == 5) {
            dataManager.tabFourListener.onTabFour(currentTab);
        }
        if (dataManager.tabOneListener != null && currentTab == 6) {
            dataManager.tabOneListener.onTabOne(currentTab);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                roomList.refreshComplete();
            }
        }, 1000);
        refreshBanner();
    }

    @Override
    public void onLoadMore() {
    }

    public void onLoadEnd() {
    }
}
