/*
 * Binds each ApplyItemClass to the item_apply row. convertItem fills the row and getItemType
 * returns the same layout for every item, whatever its view type.
 */
package unnamed;

import android.widget.ImageView;

import com.qk.butterfly.R;
import com.qk.butterfly.gson.ApplyInfo;
import com.qk.butterfly.view.activity.MyActivity;

public class ApplyAdapter extends HeaderFooterAdapter<ApplyInfo.ApplyItemClass> {

    public ApplyAdapter(MyActivity activity) {
        super(activity);
    }

    @Override
    protected void convertItem(CommonViewHolder holder, ApplyInfo.ApplyItemClass data, int position) {
        // Money is divided by 100 before display, so a stored 500 appears as 5元; the point cost
        // appears beside it.
        holder.setText2(R.id.tv_money, data.money / 100 + "元");
        holder.setText2(R.id.tv_point_number, "消耗" + data.point + "积分");

        ImageView imageView = (ImageView) holder.findView(R.id.iv_apply_change);
        // The change icon's selected state is set from data.checked on every bind, so a recycled
        // row never keeps another item's state.
        imageView.setSelected(data.checked);

    }

    @Override
    protected int getItemType(int itemViewType, ApplyInfo.ApplyItemClass data) {
        return R.layout.item_apply;
    }
}
