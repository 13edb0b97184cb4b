/*
 * Hosts four ranking pages in a ViewPager, each a RankListFragment built with types 1 to 4, under
 * a row of four tab labels. Tab clicks and page swipes both end in clearSelection followed by
 * selectTab, so one label is selected and it matches the page. Index 0 is the charm tab, 1 money,
 * 2 room and 3 gift rank, in the same order as the fragment types.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.qk.butterfly.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜主页
 */
public class RankListActivity extends BaseFragment implements View.OnClickListener {

    private TextView charmTab;
    private TextView moneyTab;
    private TextView giftRankTab;
    private TextView roomTab;
    private List<BaseFragment> fragments;
    private ViewPager viewPager;
    private HomePagerAdapter pagerAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        attachLayout(R.layout.activity_rank_list, false);
        UserViewUtils.fixStatusBarPadding(activity, rootView);
    }

    @Override
    protected void initViews() {
        setTitleBar(null, "排行榜", null);
        charmTab = rootView.findViewById(R.id.tv_charm);
        moneyTab = rootView.findViewById(R.id.tv_money);
        roomTab = rootView.findViewById(R.id.tv_room);
        giftRankTab = rootView.findViewById(R.id.tv_gift_rank);
        viewPager = rootView.findViewById(R.id.vp_rank_change);

        roomTab.setOnClickListener(this);
        moneyTab.setOnClickListener(this);
        charmTab.setOnClickListener(this);
        giftRankTab.setOnClickListener(this);

        initPager();
        // A new pager already has page 0 current, so no selection event fires and tab 0 is
        // selected directly below.
        viewPager.setCurrentItem(0);

        clearSelection();
        selectTab(0);
    }

    public void initPager() {
        fragments = new ArrayList<>();
        // Fragment types 1 to 4 follow tab indexes 0 to 3. Reordering one list without the other
        // puts labels and pages out of step.
        fragments.add(RankListFragment.newInstance(1));
        fragments.add(RankListFragment.newInstance(2));
        fragments.add(RankListFragment.newInstance(3));
        fragments.add(RankListFragment.newInstance(4));
        pagerAdapter = new HomePagerAdapter(getFragmentManagerCompat(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // Swipes keep the labels in step with the page.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                viewPager.setCurrentItem(position);
                clearSelection();
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Only sets the label for the given index, so callers clear the others first. Indexes outside
     * 0 to 3 leave no label selected.
     */
    private void selectTab(int position) {
        FragmentTransaction fragmentTx = getFragmentManagerCompat().beginTransaction();
        switch (position) {
            case 0:
                charmTab.setSelected(true);
                break;
            case 1:
                moneyTab.setSelected(true);
                break;
            case 2:
                roomTab.setSelected(true);
                break;
            case 3:
                giftRankTab.setSelected(true);
                break;
            default:
                break;
        }
        fragmentTx.commit();
    }

    @Override
    public void onClick(View v) {
        // Each tab moves the pager and sets its own label at once, without waiting for the page
        // listener.
        switch (v.getId()) {
            case R.id.tv_charm:
                viewPager.setCurrentItem(0);
                clearSelection();
                selectTab(0);
                break;
            case R.id.tv_money:
                viewPager.setCurrentItem(1);
                clearSelection();
                selectTab(1);
                break;
            case R.id.tv_room:
                viewPager.setCurrentItem(2);
                clearSelection();
                selectTab(2);
                break;
            case R.id.tv_gift_rank:
                viewPager.setCurrentItem(3);
                clearSelection();
                selectTab(3);
                break;

        }
    }

    /**
     * Unselects all four labels, so the following selectTab leaves exactly one selected.
     */
    public void clearSelection() {
        charmTab.setSelected(false);
        moneyTab.setSelected(false);
        roomTab.setSelected(false);
        giftRankTab.setSelected(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only once in onCreate.
        UserViewUtils.enableImmersiveMode(getActivity());
    }
}
