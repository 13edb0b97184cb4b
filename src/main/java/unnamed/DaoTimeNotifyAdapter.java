/*
 * Binds each notify record to the item_live_dao_time row, showing its time, its name with a fixed
 * suffix, and a role label chosen from its identity.
 */
package unnamed;

import com.qk.butterfly.R;
import com.qk.butterfly.gson.NotifyListInfo;
import com.qk.butterfly.view.activity.MyActivity;

public class DaoTimeNotifyAdapter extends HeaderFooterAdapter<NotifyListInfo.NotifyClass> {
    public DaoTimeNotifyAdapter(MyActivity context) {
        super(context);
    }

    @Override
    protected void convertItem(CommonViewHolder holder, NotifyListInfo.NotifyClass item, int position) {
        holder.setText2(R.id.tv_times, item.time);
        holder.setText2(R.id.tv_names, item.name + "通知粉丝一次");
        // An identity of 0 selects 房主; every other value, negative ones included, selects 房管.
        holder.setText2(R.id.tv_centers, item.identity == 0 ? "房主" : "房管");
    }

    @Override
    protected int getItemType(int position, NotifyListInfo.NotifyClass mNotifyClass) {
        return R.layout.item_live_dao_time;
    }
}
