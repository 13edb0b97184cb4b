/*
 * Shows either the accounts the user follows or the user's fans, in one timestamp-paged list with
 * pull-to-refresh. A non-null follow argument selects the 关注 list, fetched with getFollowListPage.
 * Otherwise the list is titled 粉丝 and loaded with getFollowList, and both fetch paths repeat this
 * same choice. lastTimestamp is the shared paging cursor, and a page of 30 rows counts as full.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import com.qk.butterfly.R;
import com.qk.butterfly.gson.FollowListInfo;
import com.qk.butterfly.main.adapter.recyclerview.XRecyclerView;

/**
 * 粉丝或关注列表
 */
public class FollowListFragment extends BaseFragment implements XRecyclerView.LoadingListener {

    private XRecyclerView recyclerView;
    private FollowListAdapter followAdapter;
    /**
     * Only null versus non-null is checked; the contents are never read.
     */
    private String followData;
    private String fansData;
    /**
     * Set to the tms of the last row received, and back to 0 on refresh.
     */
    private long lastTimestamp;
    private UserDataManager userApi = UserDataManager.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        attachLayout(R.layout.activity_follow_list, true);
        UserViewUtils.fixStatusBarPadding(activity, rootView);
    }

    @Override
    protected void initViews() {
        Bundle extra = getArguments();
        if (extra != null) {
            followData = extra.getString("follow");
            fansData = extra.getString("fans");
        }
        lastTimestamp = 0;
        if (followData != null) {
            setTitleBar("关注");
        } else {
            setTitleBar("粉丝");
        }

        recyclerView = (XRecyclerView) rootView.findViewById(R.id.xrecyclerview);
        LayoutManagerHelper.setLinearLayoutManager(activity, recyclerView, true);

        followAdapter = new FollowListAdapter(activity);
        recyclerView.setAdapter(followAdapter);
        recyclerView.setLoadingListener(this);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setPullRefreshEnabled(true);

        // Tapping a row opens that user's profile by uid and name.
        followAdapter.setOnItemClickListener(new HeaderFooterAdapter.OnItemClickListener<FollowListInfo.FollowItemClass>() {
            @Override
            public void onItemClick(View view, FollowListInfo.FollowItemClass item, int pos) {
                //显示用户资料
                AppRouter.openProfileWithName(activity, item.uid, item.name);
            }
        });
    }

    @Override
    protected void initData() {
        loadData(null, true, 0, "这里一个人都没有");
    }

    @Override
    protected Object loadDataInBackground() {
        // Keep this branch in step with loadList's doInBackground, which repeats it for refresh
        // and load-more.
        if (followData != null) {
            return userApi.getFollowListPage(lastTimestamp, 2);
        }
        return userApi.getFollowList(lastTimestamp);
    }

    @Override
    protected void onDataLoaded(Object result) {
        FollowListInfo data = (FollowListInfo) result;
        if (data.list != null && data.list.size() > 0) {
            followAdapter.setData(data.list);
            // With 30 or more rows the cursor moves to the last row and load-more turns on. With
            // 29 or fewer, load-more stays off.
            if (data.list.size() >= 30) {
                lastTimestamp = data.list.get(data.list.size() - 1).tms;
                recyclerView.setLoadingMoreEnabled(true);
            }
        }
    }

    @Override
    public void onRefresh() {
        // The cursor must be reset before loadList, because doInBackground reads lastTimestamp
        // when it runs.
        lastTimestamp = 0;
        loadList(true);
    }

    @Override
    public void onLoadMore() {
        loadList(false);
    }

    public void loadList(final boolean refresh) {
        new AsyncRefreshTask(activity, recyclerView, refresh) {
            @Override
            protected Object doInBackground() {
                if (followData != null) {
                    return userApi.getFollowListPage(lastTimestamp, 2);
                }
                return userApi.getFollowList(lastTimestamp);
            }

            @Override
            protected void onResult(Object data) {
                FollowListInfo info = (FollowListInfo) data;
                if (refresh) {//刷新
                    if (info.list != null && info.list.size() > 0) {
                        followAdapter.setData(info.list);
                        if (info.list.size() >= 30) {
                            lastTimestamp = info.list.get(info.list.size() - 1).tms;
                            recyclerView.setLoadingMoreEnabled(true);
                        } else {
                            recyclerView.setLoadingMoreEnabled(false);
                        }
                    } else {
                        // Unlike a non-empty refresh, the adapter data is not replaced here; only
                        // the empty message is shown.
                        recyclerView.setLoadingMoreEnabled(false);
                        showEmpty(null, 0, "这里一个人都没有");
                    }
                } else {
                    if (info.list != null && info.list.size() > 0) {
                        followAdapter.addData(info.list);
                        lastTimestamp = info.list.get(info.list.size() - 1).tms;
                        // A short page, such as 12 rows after a full one, is appended and then
                        // ends paging. A page of 30 or more leaves load-more on for another
                        // request.
                        if (info.list.size() < 30) {
                            recyclerView.setLoadingMoreEnabled(false);
                        }
                    } else {
                        recyclerView.setLoadingMoreEnabled(false);
                    }
                }
            }
        };
    }
}
