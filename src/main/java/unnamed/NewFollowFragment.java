/*
 * Shows a follow list in a sticky index view whose header holds a second list of online users,
 * both filled from one FollowListNewInfo result. The "type" argument set by newInstance picks
 * which UserDataManager call loads the data. initViews must build the adapters and views before a
 * load in initData or attachRecycler delivers its result, because both onResult bodies write into
 * them. attachRecycler repeats the same load when the sticky view hands over its recycler, and
 * then ends that recycler's refresh.
 */
package unnamed;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.qk.butterfly.R;
import com.qk.butterfly.gson.FollowListNewInfo;
import com.qk.butterfly.gson.FollowNewInfo;
import com.qk.butterfly.main.adapter.recyclerview.XRecyclerView;
import com.qk.butterfly.stickpage.IndexStickyView;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注列表
 */
public class NewFollowFragment extends BaseFragment implements IndexStickyView.RecyclerAttachListener{

	private IndexStickyView stickyView;
	private View titleHighView;
	private RecyclerView headerRecycler;
	private View headerView;
	/**
	 * Picks the data source: 1 loads getFollowListNew, and any other value, including the default
	 * 0 when no arguments were set, loads getOnlineFollowList.
	 */
	private int listType = 0;
	/**
	 * Feeds the header's online list; it is created once in initViews and afterwards only given
	 * new data.
	 */
	private FollowNewAdapter onlineAdapter;
	/**
	 * Replaced with a new instance on every load that returns a non-null list.
	 */
	private FollowNewStickyAdapter listAdapter;

	/**
	 * The type goes under the "type" key, which onCreate reads back into listType.
	 */
	public static NewFollowFragment newInstance(int type) {
		NewFollowFragment fragment = new NewFollowFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
		return fragment;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle!=null){
            listType = bundle.getInt("type");
        }
        attachLayout(R.layout.fragment_new_follow,false);
    }

    @Override
    protected void initViews() {
        // The header is inflated without a parent and then added to the sticky view, so the header
        // RecyclerView scrolls inside the main list.
        headerView = LayoutInflater.from(activity).inflate(R.layout.view_folllow_header, null);
        stickyView = (IndexStickyView) rootView.findViewById(R.id.rcv_follow);
        titleHighView = rootView.findViewById(R.id.v_title_high);
        // Registering this fragment makes the sticky view call attachRecycler.
        stickyView.setListener(this);
        stickyView.hideFloatingLetter();
        stickyView.addHeaderView(headerView);
        headerRecycler = (RecyclerView) headerView.findViewById(R.id.rcv_follow_header);
        LayoutManagerHelper.setLinearLayoutManager(activity, headerRecycler, false);
        
        onlineAdapter = new FollowNewAdapter(activity);
        headerRecycler.setAdapter(onlineAdapter);

        // A one-item list gives the sticky view an adapter to show before real data arrives; the
        // first non-null list from a load replaces it.
        List<FollowNewInfo> list = new ArrayList<>();
        FollowNewInfo mInfo = new FollowNewInfo();
        mInfo.name="我是";
        list.add(mInfo);
        listAdapter = new FollowNewStickyAdapter(list,activity);
        stickyView.setAdapter(listAdapter);

    }

    @Override
	protected void initData() {
		new AsyncLoadTask(activity, false) {
			@Override
			protected Object doInBackground() {
				if(listType==1){
                    return UserDataManager.getInstance().getFollowListNew();
                }
				return UserDataManager.getInstance().getOnlineFollowList();
			}

			@Override
			protected void onResult(View v, Object result) {
                // The cast expects the task to yield a FollowListNewInfo; only the fields inside
                // it are null-checked.
                FollowListNewInfo fInfo = (FollowListNewInfo) result;
                // Loading is hidden when the main list has entries, and the empty message appears
                // only when both lists are null or empty; an empty main list with online users
                // present triggers neither call.
                if(fInfo.list!=null&&fInfo.list.size()>0){
                    hideLoading(null);
                }else if (fInfo.online_list == null || fInfo.online_list.size() <= 0) {
                    showEmpty(null, 0, "这里一个人都没有");
                }

                if(fInfo.list!=null){
                    listAdapter = new FollowNewStickyAdapter(fInfo.list,activity);
                    stickyView.setAdapter(listAdapter);
                }

                if(fInfo.online_list!=null){
                    onlineAdapter.setData(fInfo.online_list);
					// An empty but non-null online list leaves the title view's visibility as it
					// was.
					if (fInfo.online_list.size() > 0) {
						titleHighView.setVisibility(View.VISIBLE);
					}
                }else{
					titleHighView.setVisibility(View.GONE);
				}
			}
		};
	}

    @Override
    protected void onDataLoaded(Object result) {
    }


    @Override
    public void attachRecycler(final XRecyclerView recycler) {
        new AsyncLoadTask(activity, false) {
            @Override
            protected Object doInBackground() {
                if(listType==1){
                    return UserDataManager.getInstance().getFollowListNew();
                }
                return UserDataManager.getInstance().getOnlineFollowList();
            }

            @Override
            protected void onResult(View v, Object result) {
                FollowListNewInfo fInfo = (FollowListNewInfo) result;
                if(fInfo.list!=null&&fInfo.list.size()>0){
                    hideLoading(null);
                }else if(fInfo.online_list==null||fInfo.online_list.size()<=0){
                    showEmpty(null, 0, "这里一个人都没有");
                }
                if(fInfo.list!=null){
                    listAdapter = new FollowNewStickyAdapter(fInfo.list,activity);
                    stickyView.setAdapter(listAdapter);
                }

                if(fInfo.online_list!=null){
                    onlineAdapter.setData(fInfo.online_list);
                    if (fInfo.online_list.size()>0) {
                        titleHighView.setVisibility(View.VISIBLE);
                    }
                }else{
                    titleHighView.setVisibility(View.GONE);
                }
                // refreshComplete is posted 800 ms after the data is applied, so the refresh
                // indicator stays up a little past the update.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recycler.refreshComplete();
                    }
                },800);
            }
        };
    }
}
