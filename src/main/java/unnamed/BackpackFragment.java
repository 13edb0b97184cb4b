/*
 * Lists one section of the user's backpack, chosen by the type argument: pretty numbers, entrance
 * effects or headwear. newInstance stores type in the arguments and onCreate reads it back.
 * initViews builds a three-column list and, for type 3 only, a headwear grid. initData fetches the
 * whole backpack in the background and hands just the matching list to an adapter. Both adapters
 * call back into initData, so an action on an item reloads the full backpack.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.qk.butterfly.R;
import com.qk.butterfly.gson.BackPackInfo;
import com.qk.butterfly.main.adapter.recyclerview.XRecyclerView;

/**
 * 靓号、入场特效和头饰背包列表
 */
public class BackpackFragment extends BaseFragment {
    private int type;                //1 -- 靓号， 2 -- 入场特效， 其他 -- 头饰
    private TextView emptyText;      //空白text
    private XRecyclerView recyclerView;     // 列表控件
    private BackpackAdapter listAdapter;    //靓号入场特效适配器
    private BackpackGridAdapter gearAdapter;  //头饰适配器
    private View emptyView;      //空背包View
    private GridView gearGrid;               //装备grid

    /**
     * Use this factory rather than the constructor, because the type reaches the fragment only
     * through the arguments bundle that onCreate reads.
     */
    public static BackpackFragment newInstance(int type) {
        BackpackFragment f = new BackpackFragment();

        Bundle args = new Bundle();
        args.putInt("type", type);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Bundle.getInt yields 0 when the key is absent, and initData treats 0 the same way as
            // the headwear case.
            type = args.getInt("type");
        }
        attachLayout(R.layout.fragment_base_liang, false);
    }

    @Override
    protected void initViews() {
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.rcv_liang);
        emptyView = rootView.findViewById(R.id.v_liang_nothing);
        emptyText = (TextView) rootView.findViewById(R.id.tv_nothing_center);
        gearGrid = (GridView) rootView.findViewById(R.id.gv_gear);
        // Three columns. Refresh and paging are both off, since getBackPack returns everything in
        // one request.
        LayoutManagerHelper.setGridLayoutManager(activity, recyclerView, true, 3);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setPullRefreshEnabled(false);
        // The pageId passed back is ignored; any result just triggers a full reload.
        listAdapter = new BackpackAdapter(activity, new BackpackAdapter.OnResultListener() {
            @Override
            public void onResult(int pageId) {
                initData();
            }
        });
        recyclerView.setAdapter(listAdapter);

        if (type == 3) {
            gearAdapter = new BackpackGridAdapter(activity, new BackpackGridAdapter.OnResultListener() {
                @Override
                public void onResult(int status) {
                    initData();
                }
            });
            gearGrid.setVisibility(View.VISIBLE);
            gearGrid.setAdapter(gearAdapter);
        }

        // The empty view links to the 幸运转盘 page. initData makes it visible only for types 1 and 2,
        // where emptyText also points the user there.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebLauncher.getInstance().openUrlWithTitle(
                        activity,
                        RemoteApi.apiUrl("app/activity/mall_treasure/index.html"),
                        "幸运转盘"
                );
            }
        });
    }

    @Override
    protected void initData() {
        new AsyncLoadTask(activity, true) {
            @Override
            protected Object doInBackground() {
                return UserDataManager.getInstance().getBackPack();
            }

            @Override
            protected void onResult(View view, Object data) {
                // One BackPackInfo holds all three lists, and type picks suid_list, effect_list or
                // ornaments_list. A null or zero-size list counts as empty.
                BackPackInfo info = (BackPackInfo) data;
                if (type == 1) {
                    if (info.suid_list != null && info.suid_list.size() > 0) {
                        listAdapter.setData(info.suid_list);
                        hideLoading(null);
                    } else {
                        showEmpty(null, 0, "你的背包暂无靓号");
                        emptyText.setText("前往幸运夺宝获取靓号");
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else if (type == 2) {
                    if (info.effect_list != null && info.effect_list.size() > 0) {
                        listAdapter.setData(info.effect_list);
                        hideLoading(null);
                    } else {
                        showEmpty(null, 0, "你的背包暂无入场特效");
                        emptyText.setText("前往幸运夺宝获取入场特效");
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (info.ornaments_list != null && info.ornaments_list.size() > 0) {
                        gearAdapter.setItems(info.ornaments_list);
                        hideLoading(null);
                    } else {
                        // Headwear shows only the base empty message; emptyView and emptyText are
                        // left untouched here.
                        showEmpty(null, 0, "你的背包暂无头饰");
                    }
                }
            }
        };
    }
}
