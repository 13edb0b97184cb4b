/*
 * Binds each background option to a row of the change-background list, showing its name and
 * rounded preview image. An option with a charm or wealth level requirement gets a lock cover and
 * an unlock hint. The check mark appears only on a selected option that has no level requirement.
 * Every row uses the same layout.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.butterfly.R;
import com.qk.butterfly.gson.UpdateBgInfo;
import com.qk.butterfly.view.activity.MyActivity;

/**
 * 换背景的adapter
 */
public class BackgroundAdapter extends HeaderFooterAdapter<UpdateBgInfo.UpdateBgClass> {

    public BackgroundAdapter(MyActivity context) {
        super(context);
    }

    @Override
    protected void convertItem(CommonViewHolder holder, UpdateBgInfo.UpdateBgClass item, int position) {
        SimpleDraweeView headBg = holder.findView(R.id.iv_head_bg);
        ImageView statusView = holder.findView(R.id.iv_checked);//是否选中
        View coverView = holder.findView(R.id.v_locked);
        TextView statusTip = holder.findView(R.id.tv_why_locked);
        TextView desView = holder.findView(R.id.tv_des);

        desView.setText(item.name);
        ImageUtils.loadRoundedAvatar(headBg, item.back_url,ScreenUtil.dpToPx(5));
        // A limit of zero means no requirement. Any non-zero limit shows the lock cover over the
        // preview.
        if (item.charm_limit == 0 && item.wealth_limit == 0) {
            coverView.setVisibility(View.GONE);
        } else {
            coverView.setVisibility(View.VISIBLE);
            if (item.charm_limit != 0) {
                statusTip.setText("魅力等级Lv." + item.charm_limit + "可解锁");
            }
            // When both limits are set, the wealth hint is written last and so replaces the charm
            // hint. For example, charm 3 and wealth 5 show "财富等级Lv.5可解锁".
            if (item.wealth_limit != 0) {
                statusTip.setText("财富等级Lv." + item.wealth_limit + "可解锁");
            }
        }
        // A locked option never shows the check mark, even when isCheck is true.
        if (item.isCheck) {
            if (item.charm_limit == 0 && item.wealth_limit == 0) {
                //条件内且选中
                statusView.setVisibility(View.VISIBLE);
            } else {
                //条件外且选中
                statusView.setVisibility(View.GONE);
            }
        } else {
            //未选中
            statusView.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getItemType(int type, UpdateBgInfo.UpdateBgClass item) {
        return R.layout.item_update_bg;
    }
}
