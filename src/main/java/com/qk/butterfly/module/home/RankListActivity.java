/*
 * Shows three ranking tabs in one activity by swapping fragments inside a single container.
 * initViews wires the clicks and opens the first tab. Each tab click first clears every tab's
 * selected state through deselectTabs. showFragment then hides all fragments already created, adds
 * the requested fragment on first use or shows it again, and marks its tab selected. The three
 * fragment fields start as null and are filled lazily, so each fragment is created once and reused
 * on later visits.
 */
package com.qk.butterfly.module.home;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.qk.butterfly.R;
import com.qk.butterfly.view.activity.MyActivity;

import unnamed.BaseFragment;
import unnamed.RankListFragment;

/**
 * 榜单及分类
 */
public class RankListActivity extends MyActivity implements View.OnClickListener {

    // 魅力榜单、土豪榜单、房间榜单
    private TextView tvCharm, tvMoney, tvRoom;
    // 返回
    private View ivBack;
    /**
     * Each field stays null until its tab is first opened; non-null means the fragment is already
     * in the container and only needs hide or show.
     */
    private BaseFragment mCharmFragment, mMoneyFragment, mRoomFragment;

    @Override
    public void onCreate(Bundle save) {
        super.onCreate(save);
        setLayout(R.layout.activity_rank_list);
    }

    @Override
    public void initViews() {
        ivBack = findViewById(R.id.iv_back);    // 返回
        tvCharm = findViewById(R.id.tv_charm);
        tvMoney = findViewById(R.id.tv_money);
        tvRoom = findViewById(R.id.tv_room);

        // 设置监听
        ivBack.setOnClickListener(this);
        tvRoom.setOnClickListener(this);
        tvMoney.setOnClickListener(this);
        tvCharm.setOnClickListener(this);

        // Clears all highlights before opening tab 0, because showFragment only sets the new tab
        // as selected and never unsets the others.
        deselectTabs();
        showFragment(0);
    }

    // 显示fragment：0：mCharmFragment  1：mMoneyFragment   2：mRoomFragment
    private void showFragment(int position) {
        // One transaction hides every existing fragment and adds or shows the target, so the
        // switch takes effect as a single step.
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        hideFragments(ft);
        switch (position) {
            case 0:
                // Created only on the first visit; later visits show the same instance again, so
                // it keeps its state.
                if (mCharmFragment == null) {
                    mCharmFragment = RankListFragment.newInstance(1);   // 1：魅力
                    ft.add(R.id.v_rank_fragment, mCharmFragment);
                } else {
                    ft.show(mCharmFragment);
                }
                tvCharm.setSelected(true);
                break;

            case 1:
                if (mMoneyFragment == null) {
                    mMoneyFragment = RankListFragment.newInstance(2);   // 2：财富
                    ft.add(R.id.v_rank_fragment, mMoneyFragment);
                } else {
                    ft.show(mMoneyFragment);
                }
                tvMoney.setSelected(true);
                break;
            case 2:
                if (mRoomFragment == null) {
                    mRoomFragment = RankListFragment.newInstance(3);   // 3：房间
                    ft.add(R.id.v_rank_fragment, mRoomFragment);
                } else {
                    ft.show(mRoomFragment);
                }
                tvRoom.setSelected(true);
                break;
            // Any other position only hides the existing fragments and commits, which leaves the
            // container showing nothing.
            default:
        }
        // A plain commit throws if it runs after the activity has saved its state.
        ft.commit();
    }

    /**
     * Skips null fields, since those fragments were never added to the transaction's manager.
     */
    private void hideFragments(FragmentTransaction ft) {
        if (mCharmFragment != null)
            ft.hide(mCharmFragment);
        if (mMoneyFragment != null)
            ft.hide(mMoneyFragment);
        if (mRoomFragment != null)
            ft.hide(mRoomFragment);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.iv_back:      // 返回
                finish();
                break;
            case R.id.tv_charm:      // 魅力
                // deselectTabs must run before showFragment, or the previously chosen tab would
                // stay highlighted next to the new one.
                deselectTabs();
                showFragment(0);
                break;
            case R.id.tv_money:      // 财富
                deselectTabs();
                showFragment(1);
                break;
            case R.id.tv_room:      // 房间
                deselectTabs();
                showFragment(2);
                break;

        }
    }

    public void deselectTabs() {
        tvCharm.setSelected(false);
        tvMoney.setSelected(false);
        tvRoom.setSelected(false);
    }

}
