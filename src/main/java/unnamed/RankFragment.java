/*
 * Holds two ranking pages in a ViewPager, made by RankTabFragment.newInstance(0) and
 * newInstance(1), with two header tabs that follow the current page. Clicking a tab moves the
 * pager and restyles the tabs; a swipe restyles them through onPageSelected. The back icon calls
 * activity.onBackClick(false).
 */
package unnamed;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qk.butterfly.R;

import java.util.ArrayList;
import java.util.List;

public class RankFragment extends BaseFragment implements View.OnClickListener {
    private TextView devoteTab;
    private TextView charmTab;
    private ViewPager viewPager;
    private HomePagerAdapter pagerAdapter;
    private List<BaseFragment> pages;

    private ImageView backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        attachLayout(R.layout.fragment_live_base_rank, false);
    }

    @Override
    protected void initViews() {
        charmTab = (TextView) rootView.findViewById(R.id.tv_live_charm);
        devoteTab = (TextView) rootView.findViewById(R.id.tv_live_devote);
        backButton = (ImageView) rootView.findViewById(R.id.iv_rank_back);
        viewPager = (ViewPager) rootView.findViewById(R.id.vp_live_rank);

        devoteTab.setOnClickListener(this);
        charmTab.setOnClickListener(this);
        backButton.setOnClickListener(this);

        pages = new ArrayList<BaseFragment>();
        // Page index 0 pairs with the devote tab and index 1 with the charm tab, as onClick and
        // updateTabs assume.
        pages.add(RankTabFragment.newInstance(0));
        pages.add(RankTabFragment.newInstance(1));

        pagerAdapter = new HomePagerAdapter(getFragmentManagerCompat(), pages);
        viewPager.setAdapter(pagerAdapter);

        // Styles both tabs as idle, then highlights the first, because the pager starts at page 0.
        resetTabs();
        viewPager.setCurrentItem(0);
        updateTabs(0);

        // Keeps the tabs in step with swipes; the scroll callbacks are unused.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                updateTabs(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

    }

    /**
     * Resets both tabs first, so only the tab for the given page is highlighted. Positions other
     * than 0 and 1 leave both tabs idle.
     */
    private void updateTabs(int position) {
        resetTabs();
        switch (position) {
            case 0:
                devoteTab.setTextColor(Color.parseColor("#ffffff"));
                devoteTab.setBackgroundResource(R.drawable.shape_white_30_left_round5);
                break;
            case 1:
                charmTab.setTextColor(Color.parseColor("#ffffff"));
                charmTab.setBackgroundResource(R.drawable.shape_white_30_right_round5);
                break;
        }
    }

    /**
     * The idle look is translucent text on the lighter rounded shapes; updateTabs restores it
     * before highlighting a tab.
     */
    public void resetTabs() {
        devoteTab.setTextColor(Color.parseColor("#99ffffff"));
        devoteTab.setBackgroundResource(R.drawable.shape_white_15_left_round5);

        charmTab.setTextColor(Color.parseColor("#99ffffff"));
        charmTab.setBackgroundResource(R.drawable.shape_white_15_right_round5);

    }

    @Override
    public void onClick(View v) {
        // A tab click sets the page and styling directly. If the page changes, onPageSelected
        // applies the same styling again, which has no further effect.
        switch (v.getId()) {
            case R.id.tv_live_charm:
                resetTabs();
                viewPager.setCurrentItem(1);
                updateTabs(1);
                break;
            case R.id.tv_live_devote:
                resetTabs();
                viewPager.setCurrentItem(0);
                updateTabs(0);
                break;
            case R.id.iv_rank_back:
                activity.onBackClick(false);
                break;
        }

    }

}
