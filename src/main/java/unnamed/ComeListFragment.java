package unnamed;

import android.os.Bundle;

import com.qk.butterfly.R;
import com.qk.butterfly.gson.EffectClass;
import com.qk.butterfly.main.adapter.recyclerview.XRecyclerView;

/**
 * Two-column grid of the effects in UserDataManager.effectList.
 */
public class ComeListFragment extends BaseFragment {

    private XRecyclerView          effectList;
    private EffectAdapter          effectAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        attachLayout(R.layout.fragment_page_come, false);
    }

    @Override
    protected void initViews() {
        effectList = rootView.findViewById(R.id.rcv_come);
        effectList.setPullRefreshEnabled(false);
        effectList.setLoadingMoreEnabled(false);
        effectAdapter = new EffectAdapter(activity);
        LayoutManagerHelper.setGridLayoutManager(activity, effectList, true, 2);
        effectList.setAdapter(effectAdapter);
        // Adds an entry with effect_id -100 to the shared static list. That list must already be
        // loaded by loadMall, and the entry is added only if the list does not hold one yet.
        if (!hasPlaceholder()) {
            EffectClass effectClass = new EffectClass();
            effectClass.effect_id = -100;
            UserDataManager.effectList.add(effectClass);
        }
        effectAdapter.setData(UserDataManager.effectList);
    }

    private boolean hasPlaceholder() {
        for (EffectClass e : UserDataManager.effectList) {
            if (e.effect_id == -100) {
                return true;
            }
        }
        return false;
    }
}
