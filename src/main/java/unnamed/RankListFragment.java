/*
 * Shows one ranking category, given by the type argument, as three sub-pages from
 * RankFragmentFactory under three tabs with a sliding underline. The fragment listens to both tab
 * clicks and pager events: scroll callbacks blend tab progress and move the underline,
 * onPageSelected records currentTab, and reaching idle snaps the tab styles and the underline to
 * that tab. tabLineParams, tabOffset and tabSpacing are set once in initTabLine and reused by
 * every move.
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

public class RankListFragment extends BaseFragment implements
        ViewPager.OnPageChangeListener,
        View.OnClickListener {

    private List<BaseFragment> fragments;
    private ViewPager viewPager;
    private View tabLine;
    private RelativeLayout.LayoutParams tabLineParams;

    private FragmentPagerAdapter pagerAdapter;

    private int tabOffset;
    private int tabSpacing;
    private int tabWidth;
    /**
     * An index in this array is both the tab index and the sub-page index.
     */
    private final int[] tabIds = new int[]{R.id.v_rank_day, R.id.v_rank_week, R.id.v_rank_all};
    private TabTextView[] tabViews = new TabTextView[3];
    private int type;
    int currentTab = 0;
    /**
     * The type travels in the argument bundle and is read back in onCreate; without arguments it
     * stays 0.
     */
    public static RankListFragment newInstance(int type) {
        RankListFragment rankListFragment = new RankListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        rankListFragment.setArguments(bundle);
        return rankListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type");
        }
        attachLayout(R.layout.fragment_rank_list, false);
    }

    @Override
    protected void initViews() {
        fragments = new ArrayList<>();
        viewPager = rootView.findViewById(R.id.viewpager);
        tabLine = rootView.findViewById(R.id.v_tab_line);
        // initTabs attaches the page listener and initTabLine sets the layout values that listener
        // uses. Both run before initPager gives the pager its adapter.
        initTabs();
        initTabLine();
        initPager();
    }

    private void initTabLine() {
        tabLineParams = (RelativeLayout.LayoutParams) tabLine.getLayoutParams();
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        tabWidth = ScreenUtil.dpToPx(15);
        // Centers the underline in a third of the screen. With screenWidth 1080 and tabWidth 45,
        // spacing is 360 and offset is (360 - 45) / 2 = 157, so tab 2 starts at 877.
        tabOffset = (ScreenUtil.screenWidth / 3 - tabWidth) / 2;
        tabSpacing = ScreenUtil.screenWidth / 3;
        tabLineParams.width = tabWidth;
        tabLine.setLayoutParams(tabLineParams);
    }

    private void initPager() {
        // Sub-page index i is created with i + 1 and this fragment's type.
        RankListFragment.this.fragments.add(RankFragmentFactory.newInstance(1, type));
        RankListFragment.this.fragments.add(RankFragmentFactory.newInstance(2, type));
        RankListFragment.this.fragments.add(RankFragmentFactory.newInstance(3, type));

        // Uses the child fragment manager because the sub-pages live inside this fragment.
        pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        };
        viewPager.setAdapter(pagerAdapter);
    }


    private void initTabs() {
        for (int i = 0; i < tabIds.length; i++) {
            tabViews[i] = rootView.findViewById(tabIds[i]);
            tabViews[i].setColors(0xff999999, 0xff000000);
            tabViews[i].setOnClickListener(this);
        }
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        resetTabs();
        moveTabLine(v.getId());
    }

    private void moveTabLine(int clickId) {
        int tabIndex = -1;
        for (int i = 0; i < tabIds.length; i++) {
            if (tabIds[i] == clickId) {
                tabIndex = i;
                break;
            }
        }
        // Ids not in tabIds leave the underline and the page unchanged.
        if (tabIndex == -1) return;
        tabLineParams.leftMargin = tabOffset + tabSpacing * tabIndex;
        tabLine.setLayoutParams(tabLineParams);

        setCurrentTab(tabIndex);
    }

    private void setCurrentTab(int index) {
        viewPager.setCurrentItem(index, false);
        // Progress 1 at size 18 marks the chosen tab; resetTabs sets every tab back to 0 and 14.
        tabViews[index].setProgressAndTextSize(1, 18);
        currentTab = index;
    }

    private void resetTabs() {
        for (int i = 0; i < tabIds.length; i++) {
            tabViews[i].setProgressAndTextSize(0, 14);
        }
    }

    /**
     * i is the left page of the current scroll, and offsetPixels is the fraction from 0 to 1
     * toward the next page. On the last page there is no right neighbour, so nothing changes.
     */
    private void updateTabLine(int i, float offsetPixels) {
        int nextIndex = i + 1;
        if (nextIndex == tabViews.length) return;

        tabViews[i].setProgress(1 - offsetPixels);
        tabViews[nextIndex].setProgress(offsetPixels);

        // Both branches give tabSpacing * (i + offset) + tabOffset when i is currentTab or the tab
        // before it. With currentTab 1, i 0, offset 0.25 and the numbers above: -360 * 0.75 + 360
        // + 157 = 247.
        if (i == currentTab) {
            tabLineParams.leftMargin = (int) (tabSpacing * offsetPixels +
                    tabSpacing * currentTab) + tabOffset;
        } else {
            tabLineParams.leftMargin = (int) (-tabSpacing * (1 - offsetPixels) +
                    tabSpacing * currentTab) + tabOffset;
        }

        tabLine.setLayoutParams(tabLineParams);
    }

    @Override
    public void onPageScrolled(int i, float positionOffset, int positionOffsetPixels) {
        updateTabLine(i, positionOffset);
    }

    @Override
    public void onPageSelected(int i) {
        // Only recorded here; the styles and the underline snap once scrolling goes idle.
        currentTab = i;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            // Clears the partial progress left by scrolling before the final tab is applied.
            resetTabs();
            setCurrentTab(currentTab);
            tabLineParams.leftMargin = tabOffset + tabSpacing * currentTab;
            tabLine.setLayoutParams(tabLineParams);
        }
    }
}
