/*
 * Shows three ranking lists for one type in a ViewPager under three tabs with a sliding indicator
 * line. Each page is a RankListFragment2 that gets the page index 0, 1 or 2 as its type and this
 * fragment's type as its category. A tab click jumps the pager and places the line at once. During
 * a swipe, onPageScrolled moves the line with the scroll offset, and when the pager goes idle the
 * line snaps to currentPage. initIndicator runs before initPages, so indicatorParams is set before
 * the pager gets its adapter.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.qk.butterfly.R;
import com.qk.butterfly.view.TabTextView;

import java.util.ArrayList;
import java.util.List;

public class RankTabFragment extends BaseFragment implements ViewPager.OnPageChangeListener,
        View.OnClickListener {

    private View indicatorLine;
    private RelativeLayout.LayoutParams indicatorParams;
    private ViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;
    private List<BaseFragment> pages;

    private int tabWidth;
    private int indicatorOffset;
    private int tabSpacing;

    /**
     * The array order matches the page order, so a tab's index in this array is its page index.
     */
    private final int[] tabIds = {R.id.v_rank_day, R.id.v_rank_week,
            R.id.v_rank_all};
    private TabTextView[] tabViews = new TabTextView[3];

    private int type;

    public static RankTabFragment newInstance(int type) {
        RankTabFragment page = new RankTabFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        page.setArguments(bundle);
        return page;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type");
        }

        attachLayout(R.layout.fragment_live_rank_change, false);
    }

    @Override
    protected void initViews() {
        pages = new ArrayList<BaseFragment>();
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        indicatorLine = rootView.findViewById(R.id.v_tab_line);

        bindTabs();

        initIndicator();
        initPages();
    }

    private void initIndicator() {
        indicatorParams = (android.widget.RelativeLayout.LayoutParams) indicatorLine
                .getLayoutParams();

        DisplayMetrics chaMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay()
                .getMetrics(chaMetrics);
        // Each tab spans a third of the screen and the 15 dp line is centred inside it. Example: a
        // 1080 px screen with a 45 px line gives tabSpacing 360 and indicatorOffset (360 - 45) / 2
        // = 157.
        tabWidth = ScreenUtil.dpToPx(15);
        indicatorOffset = (ScreenUtil.screenWidth / 3 - tabWidth) / 2;
        tabSpacing = ScreenUtil.screenWidth / 3;

        indicatorParams.width = tabWidth;
        indicatorLine.setLayoutParams(indicatorParams);
    }

    private void initPages() {
        pages.add(RankListFragment2.newInstance(0, type));
        pages.add(RankListFragment2.newInstance(1, type));
        pages.add(RankListFragment2.newInstance(2, type));

        // Uses the child fragment manager, so the nested list pages belong to this fragment.
        pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return (Fragment) pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }
        };

        viewPager.setAdapter(pagerAdapter);
    }

    private void bindTabs() {
        for (int i = 0; i < tabIds.length; ++i) {
            tabViews[i] = (TabTextView) rootView.findViewById(tabIds[i]);
            tabViews[i].setColors(-1, -1);
            tabViews[i].setOnClickListener(this);
        }
        // This fragment is the pager's listener, which drives the indicator callbacks below.
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        clearSelection();
        selectTab(v.getId());
    }

    /**
     * An id that is not in tabIds returns without any change. Example: the second tab gives index
     * 1 and a left margin of 360 + 157 = 517.
     */
    private void selectTab(int tabId) {
        int index = -1;

        for (int i = 0; i < tabIds.length; ++i) {
            if (tabIds[i] == tabId) {
                index = i;
                break;
            }
        }

        if (index == -1)
            return;

        indicatorParams.leftMargin = tabSpacing * index + indicatorOffset;
        indicatorLine.setLayoutParams(indicatorParams);

        setPage(index);
    }

    int currentPage = 0;

    private void setPage(int position) {
        // Passing false jumps to the page without the scroll animation.
        viewPager.setCurrentItem(position, false);
        currentPage = position;
    }

    /**
     * 位移动画
     *
     * @param position
     * @param offset
     */
    private void moveIndicator(int position, float offset) {
        // On the last page there is no page to its right, so the line is not moved.
        if (position + 1 == tabViews.length)
            return;

        // When position equals currentPage, the drag heads to the next page and the line moves
        // right by offset. Otherwise position is the page to the left and the line moves back by
        // (1 - offset). Example: currentPage 1, position 0 and offset 0.25 give 360 - 270 + 157 =
        // 247.
        if (position == currentPage) {// 右滑
            indicatorParams.leftMargin = (int) (tabSpacing * currentPage + tabSpacing
                    * offset)
                    + indicatorOffset;
        } else {// 左滑
            indicatorParams.leftMargin = (int) (tabSpacing * currentPage - tabSpacing
                    * (1 - offset))
                    + indicatorOffset;
        }
        indicatorLine.setLayoutParams(indicatorParams);
    }

    private void clearSelection() {

    }

    @Override
    public void onPageScrolled(int p, float positionOffset,
                               int positionOffsetPixels) {
        moveIndicator(p, positionOffset);
    }

    @Override
    public void onPageSelected(int p) {
        // Updated during the swipe, so moveIndicator's branch choice follows the page just
        // selected.
        currentPage = p;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Once the pager settles, the line snaps to currentPage, dropping any int truncation left
        // from the drag.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            setPage(currentPage);
            indicatorParams.leftMargin = tabSpacing * currentPage
                    + indicatorOffset;
            indicatorLine.setLayoutParams(indicatorParams);
        }
    }
}
