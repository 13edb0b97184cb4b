/*
 * Shows the users the current account has blocked, with pull-to-refresh, timestamp-based paging
 * and removal by tap. The first page comes through the overridden hooks loadDataInBackground and
 * onDataLoaded. Refresh and load-more go through loadList, and both paths read and advance the
 * shared lastTimestamp cursor. Tapping a row asks for confirmation, and a true server result drops
 * the row locally.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import com.qk.butterfly.R;
import com.qk.butterfly.gson.BlackListInfo;
import com.qk.butterfly.main.adapter.recyclerview.XRecyclerView;

/**
 * 黑名单列表
 */
public class BlacklistFragment extends BaseFragment implements XRecyclerView.LoadingListener {
    private UserDataManager userApi = UserDataManager.getInstance();
    /**
     * Paging cursor: 0 on first load and on refresh, otherwise the tms of the last row received.
     */
    private long lastTimestamp;
    private XRecyclerView recyclerView;
    private BlacklistAdapter blacklistAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        attachLayout(R.layout.fragment_blacklist, true);
        UserViewUtils.fixStatusBarPadding(activity, rootView);
    }

    @Override
    protected void initViews() {
        lastTimestamp = 0;
        setTitleBar("黑名单");
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.rcv_blacklist);
        LayoutManagerHelper.setLinearLayoutManager(activity, recyclerView, true);
        recyclerView.setPullRefreshEnabled(true);
        // Load-more starts off and is switched on only after a full page of 20 rows arrives.
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setLoadingListener(this);
        blacklistAdapter = new BlacklistAdapter(activity);
        recyclerView.setAdapter(blacklistAdapter);
        blacklistAdapter.setOnItemClickListener(new HeaderFooterAdapter.OnItemClickListener<BlackListInfo.BlackItemClass>() {
            @Override
            public void onItemClick(View view, final BlackListInfo.BlackItemClass item, int pos) {
                new PromptDialog(activity, true, null, "是否将此人移出黑名单？", "否", "是", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AsyncLoadTask(activity, "正在操作，请稍候...") {
                            @Override
                            protected Object doInBackground() {
                                // Sends false as the user's new status; the row is removed only
                                // when the call returns true.
                                return ApiManager.getInstance().updateStatus(item.uid, false);
                            }

                            @Override
                            protected void onResult(View view, Object data) {
                                if ((Boolean) data) {
                                    blacklistAdapter.removeItem(item);
                                    blacklistAdapter.notifyDataSetChanged();
                                    // Once the last row is gone, the list switches to the empty
                                    // message instead of showing an empty list.
                                    if (blacklistAdapter.getItemCount() <= 0) {
                                        showEmpty(null, 0, "暂无拉黑用户");
                                    }
                                }
                            }
                        };
                    }
                }, true).show();
            }
        });
    }

    @Override
    protected void initData() {
        loadData(null, true, 0, "暂无拉黑用户");
    }

    @Override
    protected Object loadDataInBackground() {
        return userApi.getBlackList(lastTimestamp);
    }

    @Override
    protected void onDataLoaded(Object result) {
        BlackListInfo data = (BlackListInfo) result;
        if (data.list != null && data.list.size() > 0) {
            blacklistAdapter.setData(data.list);
            // A page of 20 or more counts as full: the cursor moves to its last row and load-more
            // turns on. A shorter first page leaves load-more off.
            if (data.list.size() >= 20) {
                lastTimestamp = data.list.get(data.list.size() - 1).tms;
                recyclerView.setLoadingMoreEnabled(true);
            }
        }
    }

    @Override
    public void onRefresh() {
        loadList(true);
    }

    @Override
    public void onLoadMore() {
        loadList(false);
    }

    public void loadList(final boolean refresh) {
        if (refresh) {
            // Refresh restarts from 0, so the first page is fetched again rather than the next
            // one.
            lastTimestamp = 0;
        }
        new AsyncRefreshTask(activity, recyclerView, refresh) {
            @Override
            protected Object doInBackground() {
                return userApi.getBlackList(lastTimestamp);
            }

            @Override
            protected void onResult(Object data) {
                BlackListInfo info = (BlackListInfo) data;
                if (refresh) {//下拉刷新
                    if (info.list != null && info.list.size() > 0) {
                        blacklistAdapter.setData(info.list);
                        if (info.list.size() >= 20) {
                            lastTimestamp = info.list.get(info.list.size() - 1).tms;
                            recyclerView.setLoadingMoreEnabled(true);
                        } else {
                            recyclerView.setLoadingMoreEnabled(false);
                        }
                    } else {
                        // An empty but non-null list still replaces the adapter data, so rows
                        // removed on the server disappear before the empty message shows.
                        if (info.list != null) {
                            blacklistAdapter.setData(info.list);
                        }
                        recyclerView.setLoadingMoreEnabled(false);
                        showEmpty(null, 0, "暂无拉黑用户");
                    }
                } else {
                    if (info.list != null && info.list.size() > 0) {
                        // Load-more appends the page and advances the cursor. For example, if the
                        // appended page ends with a row whose tms is 881, the next request passes
                        // 881.
                        blacklistAdapter.addData(info.list);
                        lastTimestamp = info.list.get(info.list.size() - 1).tms;
                    } else {
                        // An empty page ends paging by turning load-more off.
                        recyclerView.setLoadingMoreEnabled(false);
                    }
                }
            }
        };
    }
}
