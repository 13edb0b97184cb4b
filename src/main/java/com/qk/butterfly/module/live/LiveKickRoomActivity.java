/*
 * Lists users who were kicked from the room and lets the user take one off that list with a long
 * press. loadData fetches the first page with cursor 0 into the users field, and onDataLoaded
 * hands that list to the adapter and turns on load-more. Each load-more call fetches the next page
 * from the cursor of the last loaded user and appends it to the same list. Removal goes through a
 * confirm dialog and a background request whose call depends on whether the current room is the
 * user's own.
 */
package com.qk.butterfly.module.live;

import android.os.Bundle;
import android.view.View;

import com.qk.butterfly.R;
import com.qk.butterfly.main.adapter.recyclerview.XRecyclerView;
import com.qk.butterfly.view.activity.MyActivity;

import java.util.List;

import unnamed.AsyncRefreshTask;
import unnamed.AsyncLoadTask;
import unnamed.HeaderFooterAdapter;
import unnamed.KickedUser;
import unnamed.KickRoomAdapter;
import unnamed.LayoutManagerHelper;
import unnamed.ListResult;
import unnamed.LiveRoomManager;
import unnamed.PromptDialog;
import unnamed.ToastUtils2;

/**
 *踢出房间界面
 *
 */
public class LiveKickRoomActivity extends MyActivity {


    private XRecyclerView recyclerView;


    private LiveRoomManager roomManager = LiveRoomManager.getInstance();
    private KickRoomAdapter adapter;

    /**
     * Holds every page loaded so far; the load-more cursor is read from its last element, so it
     * must hold at least one user when load-more fires.
     */
    private List<KickedUser> users;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPage(R.layout.activity_kick_room);
    }

    @Override
    public void initData() {
//        初始化
        showTitleMessage("踢出房间");
        recyclerView = findViewById(R.id.rcv_kick_room);
        LayoutManagerHelper.setLinearLayoutManager( activity,recyclerView,true);
        adapter = new KickRoomAdapter(activity);
        recyclerView.setAdapter(adapter);
        // Pull-to-refresh stays off, which is why onRefresh below does nothing.
        recyclerView.setPullRefreshEnabled(false);
        adapter.setOnItemLongClickListener(new HeaderFooterAdapter.OnItemLongClickListener<KickedUser>() {
            @Override
            public void onItemLongClick(View v, final KickedUser user, int p) {
//                弹出确认提示框
              PromptDialog dialog =  new PromptDialog(activity, true, true,"确认删除?","从列表删除后，用户可正常进入房间","确认",  new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
//                        移除当前的用户
                        new AsyncLoadTask(activity,"正在删除...") {
                            @Override
                            public Object doInBackground() {
//                              判断是否房主
                                if (roomManager.isSelfRoom()){
                                    // The room owner uses changeSeat and anyone else
                                    // requestSeatSwap, both with code 8 and 0L for the chosen
                                    // user's uid.
                                    return roomManager.changeSeat(user.uid,8,0L);
                                }else {
                                    return roomManager.requestSeatSwap(user.uid,8,0L);
                                }
                            }

                            @Override
                            public void onResult(View v, Object result) {
                                // The row is removed only when the call succeeded.
                                if (Boolean.TRUE.equals(result)) {
                                    adapter.removeItem(user);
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
        loadAsync(null,false,0,"暂无踢出房间的用户");
    }

//    拉取踢出房间的列表
    @Override
    public Object loadData() {
        users = roomManager.fetchMicList(0L);
        // The result is both stored and returned; onDataLoaded ignores its argument and reads this
        // field, and load-more appends to it.
        return users;
    }

    @Override
    public void onDataLoaded(Object result) {
        adapter.setData(users);
        // Load-more is enabled only after the first page arrives, because the listener reads its
        // cursor from users.
        recyclerView.setLoadingMoreEnabled(true);
        XRecyclerView.LoadingListener listener = new XRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
//                加载更多
                new AsyncRefreshTask(activity,recyclerView,false) {
                    @Override
                    public Object doInBackground() {
                        // If the last loaded user has cursor 120, the next page is requested with
                        // 120 and continues where the previous page ended.
                        return roomManager.fetchMicList(users.get(users.size()-1).cursor);
                    }

                    @Override
                    public void onResult(Object result) {
                        // This local name hides the field, hence the qualified
                        // LiveKickRoomActivity.this.users when appending.
                        ListResult users = (ListResult) result;
                        // An empty page shows a toast and switches load-more off, so no further
                        // pages are requested.
                        if (users.isNoDate()){
                            ToastUtils2.show2("无更多内容");
                            recyclerView.setLoadingMoreEnabled(false);
                        }else {
                            // New rows are appended to the list passed to setData, and then the
                            // adapter is told to redraw the whole set.
                            LiveKickRoomActivity.this.users.addAll(users);
                            adapter.notifyDataSetChanged();
                        }
                    }
                };
            }

            @Override
            public void onRefresh() {

            }
        };
        recyclerView.setLoadingListener(listener);
    }
}
