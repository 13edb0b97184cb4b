/*
 * Shows a backpack with three fragment pages in a ViewPager and a text tab plus underline for
 * each. Tab clicks and page swipes both go through selectTab, which clears every tab's highlight
 * and then highlights the chosen one, so the tab row follows the pager whichever way the page
 * changed.
 */
package com.qk.butterfly.module.me;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.qk.butterfly.R;
import com.qk.butterfly.view.activity.MyActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.BackpackFragment;
import unnamed.BaseFragment;
import unnamed.HomePagerAdapter;

public class BackPackActivity extends MyActivity {
    private ViewPager pager;
    private TextView comeTab;
    private TextView headgearTab;
    private View comeLine;
    private View liangLine;
    private View headgearLine;
    private List<BaseFragment> pageItems;
    private HomePagerAdapter pagerAdapter;
    private TextView liangTab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initPage(R.layout.fragment_back_pack);
    }

    @Override
    public void initData() {
        this.showTitleMessage("我的背包");
        this.pager = (ViewPager) this.findViewById(R.id.vp_page);
        this.liangTab = (TextView) this.findViewById(R.id.tv_page_liang);
        this.comeTab = (TextView)this.findViewById(R.id.tv_page_come);
        this.comeLine = this.findViewById(R.id.v_line_come);
        this.liangLine = this.findViewById(R.id.v_line_liang);
        this.headgearTab = (TextView) this.findViewById(R.id.tv_page_headgear);
        this.headgearLine = this.findViewById(R.id.v_line_headgear);
        this.liangTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BackPackActivity.this.selectTab(0);
            }
        });
        this.comeTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BackPackActivity.this.selectTab(1);
            }
        });
        this.headgearTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BackPackActivity.this.selectTab(2);
            }
        });
    }

    @Override
    public void initListeners() {
        this.pageItems = new ArrayList<>();
        // Page index i holds BackpackFragment.newInstance(i + 1); index 0 is the "liang" tab, 1
        // the "come" tab and 2 the "headgear" tab.
        this.pageItems.add(BackpackFragment.newInstance(1));
        this.pageItems.add(BackpackFragment.newInstance(2));
        this.pageItems.add(BackpackFragment.newInstance(3));
        this.pagerAdapter = new HomePagerAdapter(this.getSupportFragmentManager(), this.pageItems);
        this.pager.setAdapter(this.pagerAdapter);
        // Swipes call selectTab as well, so the highlight follows pages changed by touch.
        this.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int position) {
                BackPackActivity.this.selectTab(position);
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageScrollStateChanged(int state) {
            }
        });
        this.pager.setCurrentItem(0);
    }

    /**
     * Sets all three tabs back to gray and hides every underline, so only one tab ends up
     * highlighted.
     */
    private void cleanupOnce() {
        this.comeTab.setTextColor(Color.parseColor("#666666"));
        this.liangTab.setTextColor(Color.parseColor("#666666"));
        this.headgearTab.setTextColor(Color.parseColor("#666666"));
        this.comeLine.setVisibility(View.GONE);
        this.liangLine.setVisibility(View.GONE);
        this.headgearLine.setVisibility(View.GONE);
    }

    /**
     * The pager is moved before the highlight is set; an index outside 0 to 2 still moves the
     * pager but leaves every tab unhighlighted.
     */
    private void selectTab(int index) {
        this.cleanupOnce();
        this.pager.setCurrentItem(index);
        switch(index) {
            case 0:
                this.liangTab.setTextColor(Color.parseColor("#a25fe3"));
                this.liangLine.setVisibility(View.VISIBLE);
                return;
            case 1:
                this.comeTab.setTextColor(Color.parseColor("#a25fe3"));
                this.comeLine.setVisibility(View.VISIBLE);
                return;
            case 2:
                this.headgearTab.setTextColor(Color.parseColor("#a25fe3"));
                this.headgearLine.setVisibility(View.VISIBLE);
                return;
            default:
        }
    }
}
