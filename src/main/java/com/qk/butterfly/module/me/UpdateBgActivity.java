/*
 * Lists selectable backgrounds in an XRecyclerView with pull-to-refresh and load-more switched
 * off, filled once by a background task from UserDataManager.getBackgroundUpdate. Clicking an item
 * with no charm or wealth limit checks it, clears the others, redraws the list and opens
 * BgDetailActivity with that background's URL, description and id.
 */
package com.qk.butterfly.module.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.qk.butterfly.R;
import com.qk.butterfly.gson.UpdateBgInfo;
import com.qk.butterfly.main.adapter.recyclerview.XRecyclerView;
import com.qk.butterfly.view.activity.MyActivity;

import java.util.List;

import unnamed.AsyncLoadTask;
import unnamed.BackgroundAdapter;
import unnamed.HeaderFooterAdapter;
import unnamed.LayoutManagerHelper;
import unnamed.UserDataManager;

public class UpdateBgActivity extends MyActivity {
    private XRecyclerView recyclerView;
    private BackgroundAdapter adapter;
    /**
     * Holds the same list passed to the adapter, so isCheck changes made here appear after
     * notifyDataSetChanged; null until a non-empty list arrives.
     */
    private List<UpdateBgInfo.UpdateBgClass> bgList;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPage(R.layout.activity_update_bg);
    }

    @Override public void initData() {
        showTitleMessage("选择背景");
        recyclerView = (XRecyclerView) findViewById(R.id.rcv_update_bg);
        LayoutManagerHelper.setLinearLayoutManager(activity, recyclerView, true);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
        adapter = new BackgroundAdapter(activity);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new HeaderFooterAdapter.OnItemClickListener<UpdateBgInfo.UpdateBgClass>() {
            @Override
            public void onItemClick(View view, UpdateBgInfo.UpdateBgClass data, int position) {

                // An item with any nonzero limit ignores the click: no selection change and no
                // detail screen.
                if (data.charm_limit == 0 && data.wealth_limit == 0) {
                    // Matching is by id rather than position: every entry with the clicked id is
                    // checked and every other entry is cleared, dropping any earlier choice.
                    for (int i = 0; i < bgList.size(); i++) {
                        if (data.id == bgList.get(i).id) {
                            bgList.get(i).isCheck = true;
                        } else {
                            bgList.get(i).isCheck = false;
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // The id is sent as a String extra, built by appending an empty string.
                    startActivity(new Intent(activity, BgDetailActivity.class)
                            .putExtra("bg", data.back_url)
                            .putExtra("des", data.desc)
                            .putExtra("id", data.id + ""));
                }
            }
        });
    }

    @Override public void initListeners() {
        new AsyncLoadTask(activity) {
            @Override
            public Object doInBackground() {
                return UserDataManager.getInstance().getBackgroundUpdate();
            }

            @Override
            public void onResult(View progress, Object result) {
                UpdateBgInfo infos = (UpdateBgInfo) result;
                // A null or empty list leaves bgList and the adapter as they were.
                if (infos.background_list != null && infos.background_list.size() > 0) {
                    bgList = infos.background_list;
                    adapter.setData(bgList);
                }
            }
        };
    }
}
