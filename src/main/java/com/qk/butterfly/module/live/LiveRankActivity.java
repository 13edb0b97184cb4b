/*
 * Shows a room's contribution and charm rankings as two tabs, swapping lazily created fragments in
 * one container. selectTabs marks both tabs selected, and showFragment then hides any existing
 * fragment, adds or shows the target, and clears the selected state of the target's tab. As a
 * result, the current tab is the one left unselected. Each click runs selectTabs before
 * showFragment, and the transaction commits with state loss allowed.
 */
package com.qk.butterfly.module.live;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qk.butterfly.R;
import com.qk.butterfly.view.activity.MyActivity;

import unnamed.BaseFragment;
import unnamed.RankTabFragment;

/**
 * 直播房间排行榜
 */

public class LiveRankActivity extends MyActivity implements View.OnClickListener {

    // 魅力，贡献
    private TextView tvCharm, tvkDevote;
    /**
     * Both fields stay null until their tab is first shown, then are reused for later hide and
     * show calls.
     */
    private BaseFragment mCharmFragment, mDevoteFragment;
    private ImageView ivBack;

    @Override
    public void onCreate(Bundle save) {
        super.onCreate(save);
        setLayout(R.layout.activity_live_rank);
    }

    @Override
    public void initViews() {
        tvCharm = findViewById(R.id.tv_live_charm);
        tvkDevote = findViewById(R.id.tv_live_devote);
        ivBack = findViewById(R.id.iv_rank_back);

        tvkDevote.setOnClickListener(this);
        tvCharm.setOnClickListener(this);
        ivBack.setOnClickListener(this);

        // Both tabs become selected first; showFragment(0) then unselects the contribution tab,
        // which marks it as the current one.
        selectTabs();
        showFragment(0);
    }


    // 显示fragment：0：mDevoteFragment  1：mCharmFragment
    private void showFragment(int position) {
        // Hiding and adding or showing go into one transaction, so only the target fragment ends
        // up visible.
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        hideFragments(ft);
        switch (position) {
            case 0:
                if (mDevoteFragment == null) {
                    // The newInstance argument matches the position here: 0 for contribution, 1
                    // for charm.
                    mDevoteFragment = RankTabFragment.newInstance(0);   // 贡献
                    ft.add(R.id.v_live_all_rank, mDevoteFragment);
                } else {
                    ft.show(mDevoteFragment);
                }
                // The shown tab is set to false after selectTabs set both to true; the other tab
                // stays true.
                tvkDevote.setSelected(false);
                break;

            case 1:
                if (mCharmFragment == null) {
                    mCharmFragment = RankTabFragment.newInstance(1);   // 魅力
                    ft.add(R.id.v_live_all_rank, mCharmFragment);
                } else {
                    ft.show(mCharmFragment);
                }
                tvCharm.setSelected(false);
                break;

            // Any other position only hides the existing fragments, leaving the container blank.
            default:
        }
        // commitAllowingStateLoss does not throw after the activity's state is saved, but the
        // change can be lost if that state is restored.
        ft.commitAllowingStateLoss();
    }

    private void hideFragments(FragmentTransaction ft) {
        if (mCharmFragment != null)
            ft.hide(mCharmFragment);
        if (mDevoteFragment != null)
            ft.hide(mDevoteFragment);
    }

    /**
     * Must run before showFragment, since showFragment only clears the target tab and never
     * restores the other.
     */
    public void selectTabs() {
        tvCharm.setSelected(true);
        tvkDevote.setSelected(true);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.tv_live_charm:    // 魅力
                selectTabs();
                showFragment(1);
                break;
            case R.id.tv_live_devote:     // 贡献
                selectTabs();
                showFragment(0);
                break;
            case R.id.iv_rank_back:     // 返回
                finish();
                break;
        }
    }
}
