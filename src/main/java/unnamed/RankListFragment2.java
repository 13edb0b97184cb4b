/*
 * Shows one ranking list. type chooses the page within a tab, and category chooses the metric used
 * by RankAdapter and by fetchRankList. newInstance stores both in the arguments, which onCreate
 * reads back before attaching the layout. The first load goes through BaseFragment's loadData
 * path, loadDataInBackground then onDataLoaded. Pull-to-refresh or one LiveRoomManager event
 * repeats the same fetch through onRefresh, and onDestroy removes that listener again.
 */
package unnamed;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qk.butterfly.R;
import com.qk.butterfly.gson.LiveRankInfo;
import com.qk.butterfly.main.adapter.recyclerview.XRecyclerView;

import java.text.DecimalFormat;

public class RankListFragment2 extends BaseFragment implements
        XRecyclerView.LoadingListener {
    private XRecyclerView recyclerView;
    private RankAdapter adapter;

    private int type;
    private int category;
    private DecimalFormat decimalFormat;

    private LiveRoomManager liveManager = LiveRoomManager.getInstance();

    /**
     * The keys "type" and "cat" must match the ones that onCreate reads.
     */
    public static RankListFragment2 newInstance(int type, int category) {
        RankListFragment2 fragment = new RankListFragment2();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putInt("cat", category);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // Without arguments both fields stay 0, which is the first page of category 0.
        if (bundle != null) {
            type = bundle.getInt("type");
            category = bundle.getInt("cat");
        }

        attachLayout(R.layout.fragment_live_rank, false);
    }

    @Override
    protected void initViews() {
        decimalFormat = new DecimalFormat("0.00");

        recyclerView = (XRecyclerView) rootView
                .findViewById(R.id.xrecyclerview);
        LayoutManagerHelper.setLinearLayoutManager(activity, recyclerView, true);

        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(false);

        recyclerView.setLoadingListener(this);

        // category doubles as the adapter's rankType, so category 0 shows wealth values and any
        // other value shows charm.
        adapter = new RankAdapter(activity, category);
        recyclerView.setAdapter(adapter);

        // Opens the profile for the tapped item; RankAdapter's own row listener opens the same
        // profile.
        adapter.setOnItemClickListener(new HeaderFooterAdapter.OnItemClickListener<LiveRankInfo.LiveRankClass>() {
            @Override
            public void onItemClick(View view, LiveRankInfo.LiveRankClass item, int position) {
                AppRouter.openProfileWithName(activity, item.uid, item.name);
            }
        });

        // Each category and type pair wires a different LiveRoomManager event to onRefresh(), so
        // the six pages use six listeners. A type outside 0 to 2 wires none.
        if (category == 0) {
            switch (type) {
                case 0:
                    LiveRoomManager.getInstance().setModeListener(
                            new LiveRoomManager.ModeListener() {
                                @Override
                                public void onModeChanged() {
                                    onRefresh();
                                }
                            });
                    break;
                case 1:
                    LiveRoomManager.getInstance().setMicListener(
                            new LiveRoomManager.MicListener() {
                                @Override
                                public void onMicChanged() {
                                    onRefresh();
                                }
                            });
                    break;
                case 2:
                    LiveRoomManager.getInstance().setGameStartListener(
                            new LiveRoomManager.GameStartListener() {
                                @Override
                                public void onGameStart() {
                                    onRefresh();
                                }
                            });
                    break;
            }
        } else {
            switch (type) {
                case 0:
                    LiveRoomManager.getInstance().setBlindListener(
                            new LiveRoomManager.BlindListener() {
                                @Override
                                public void onBlindChanged() {
                                    onRefresh();
                                }
                            });
                    break;
                case 1:
                    LiveRoomManager.getInstance()
                            .setRoomRefreshListener(
                                    new LiveRoomManager.RoomRefreshListener() {
                                        @Override
                                        public void onRoomRefresh() {
                                            onRefresh();
                                        }
                                    });
                    break;
                case 2:
                    LiveRoomManager.getInstance().setShutdownListener(
                            new LiveRoomManager.ShutdownListener() {
                                @Override
                                public void onShutdown() {
                                    onRefresh();
                                }
                            });
                    break;
            }
        }
    }

    @Override
    protected void initData() {
        // Starts the first load with the empty-state text shown below. The loading view is then
        // given a transparent background and grey text.
        loadData(null, true, 0, "暂未收到礼物");
        findLoadingView(rootView).setBackgroundColor(Color.parseColor("#00000000"));

        TextView tv_loading = (TextView) findLoadingView(rootView).findViewById(R.id.tv_loading);
        tv_loading.setTextColor(Color.parseColor("#666666"));
    }

    @Override
    protected Object loadDataInBackground() {
        // The same request that onRefresh() repeats.
        return liveManager.fetchRankList(type, category);
    }

    @Override
    protected void onDataLoaded(Object result) {
        // The list is handed to the adapter even when it is empty or null. Only a non-empty list
        // hides the loading view, so the empty-state text stays visible otherwise.
        LiveRankInfo info = (LiveRankInfo) result;
        adapter.setData(info.list);

        if (info.list != null && info.list.size() > 0) {
            hideLoading(null);
        }
    }

    @Override
    public void onRefresh() {
        // The task gets the recycler view, and onResult goes through onDataLoaded, so both load
        // paths render the same way.
        new AsyncRefreshTask(activity, recyclerView, true) {
            @Override
            protected Object doInBackground() {
                return liveManager.fetchRankList(type, category);
            }

            @Override
            protected void onResult(Object result) {
                onDataLoaded(result);
            }

            @Override
            protected void onFinish() {
            }
        };
    }

    @Override
    public void onDestroy() {
        // Clears the listener wired in initViews() so the manager no longer holds this fragment.
        LiveRoomManager manager = LiveRoomManager.getInstance();
        // Mirrors the switch in initViews case by case, so the listener cleared here is the one
        // that was set there.
        if (category == 0) {
            switch (type) {
                case 0:
                    manager.setModeListener(null);
                    break;
                case 1:
                    manager.setMicListener(null);
                    break;
                case 2:
                    manager.setGameStartListener(null);
                    break;
            }
        } else {
            switch (type) {
                case 0:
                    manager.setBlindListener(null);
                    break;
                case 1:
                    manager.setRoomRefreshListener(null);
                    break;
                case 2:
                    manager.setShutdownListener(null);
                    break;
            }
        }
        // The listener is cleared before the base class tears down.
        super.onDestroy();
    }

    /**
     * Empty; loading more is switched off in initViews.
     */
    @Override
    public void onLoadMore() {

    }

}
