/*
 * Shows the room's hosts or admins, chosen by the "type" extra, and removes one after a long press
 * and a confirmation. The list is fetched once through loadData and shown in onDataLoaded; paging
 * and pull-to-refresh are both off. A removal sends changeSeat with code 11 and drops the row only
 * when the request returns true.
 */
package com.qk.butterfly.module.live;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.qk.butterfly.R;
import com.qk.butterfly.main.adapter.recyclerview.XRecyclerView;
import com.qk.butterfly.view.activity.MyActivity;

import unnamed.AsyncLoadTask;
import unnamed.HeaderFooterAdapter;
import unnamed.KickedUser;
import unnamed.KickRoomAdapter;
import unnamed.LayoutManagerHelper;
import unnamed.ListResult;
import unnamed.LiveRoomManager;
import unnamed.PromptDialog;

/**
 *设置房间主持人 管理员界面
 *
 */
public class LiveRoomManageActivity extends MyActivity {


//    在外部传进来的
    private String type ;
    private XRecyclerView recyclerView;
    private KickRoomAdapter adapter;

    @Override
    public boolean checkIntent(Intent intent) {
        // Value "1" selects the host wording for the title, the dialog and the empty text; any
        // other value, including none, gets the admin wording.
        type =intent.getStringExtra("type");
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPage(R.layout.activity_live_room_manage);

    }

    @Override
    public void initData() {
        if ("1".equals(type)){
            showTitleMessage("设置主持人");
        }else {
            showTitleMessage("设置管理员");
        }
//        初始化
        recyclerView = findViewById(R.id.rcv_room_manage);
        // With refresh and load-more both off, the single fetch from loadData is all the screen
        // shows.
        recyclerView.setPullRefreshEnabled(false);
//        设置加载更多
        recyclerView.setLoadingMoreEnabled(false);
        LayoutManagerHelper.setLinearLayoutManager(activity,recyclerView,true);
        adapter = new KickRoomAdapter(activity);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemLongClickListener(new HeaderFooterAdapter.OnItemLongClickListener<KickedUser>() {
            @Override
            public void onItemLongClick(View v, final KickedUser golds, int p) {
                PromptDialog dialog = new PromptDialog(activity, true, true,"提示?","1".equals(type)?"确定删除主持人？":"确定删除管理员？","确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
//                        后台删除
                        new AsyncLoadTask(activity,"正在删除...") {
                            @Override
                            public Object doInBackground() {
                                // The call is the same for hosts and admins; only the wording
                                // around it follows type.
                                return LiveRoomManager.getInstance().changeSeat(golds.uid,11,0L);
                            }

                            @Override
                            public void onResult(View v, Object result) {
                                // The row is removed only when the call succeeded.
                                if (Boolean.TRUE.equals(result)) {
                                    adapter.removeItem(golds);
                                }
                            }
                        };
                    }
                }, true);
                dialog.show();
            }
        });
    }

    @Override
    public void initListeners() {
        // The empty-list text follows the same type rule as the title.
        loadAsync(null,false,0,"1".equals(type)?"暂无主持人":"暂无管理员");
    }

//    拉取列表的数据
    @Override
    public Object loadData() {
        return LiveRoomManager.getInstance().fetchRoomList();
    }

    @Override
    public void onDataLoaded(Object result) {
        // The fetch result is cast to ListResult and passed straight to the adapter.
        ListResult listResult = (ListResult) result;
        adapter.setData(listResult);
    }
}
