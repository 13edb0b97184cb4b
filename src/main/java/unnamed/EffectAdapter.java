/*
 * Binds entrance-effect shop items into a two-column grid. Each real item shows a rounded preview,
 * its name, a price line and a new badge. The buy button opens a purchase dialog through
 * DialogFactory, and tapping the preview passes the item's svga value to the listener on
 * UserDataManager. Items with a negative effect_id are empty placeholders.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.butterfly.R;
import com.qk.butterfly.gson.EffectClass;
import com.qk.butterfly.view.activity.MyActivity;

/**
 * 入场特效适配器
 */
public class EffectAdapter extends HeaderFooterAdapter<EffectClass> {

    /**
     * Two columns share the screen width less 45dp. For example, if screenWidth is 1080 and
     * dpToPx(45) returns 135, each cell is 472 pixels wide.
     */
    private int itemWidth = (ScreenUtil.screenWidth - ScreenUtil.dpToPx(45)) / 2;

    public EffectAdapter(MyActivity context) {
        super(context);
    }

    @Override
    protected void convertItem(CommonViewHolder holder, final EffectClass effectClass, int position) {
        RelativeLayout headLayout = holder.findView(R.id.v_head);
        headLayout.getLayoutParams().width = itemWidth;

        View shopBottom = holder.findView(R.id.v_shop_bottom);

        SimpleDraweeView headImage = holder.findView(R.id.iv_head);
        TextView nameView = holder.findView(R.id.tv_name);
        TextView newBadge = holder.findView(R.id.v_is_new);
        TextView timeView = holder.findView(R.id.tv_time);
        ImageView shopNoIcon = holder.findView(R.id.iv_shop_no);
        // A negative effect_id marks an empty slot. It shows only the "no item" icon, binds no
        // data and clears any click listeners left from a recycled row.
        if (effectClass.effect_id<0){
            shopBottom.setVisibility(View.GONE);
            shopNoIcon.setVisibility(View.VISIBLE);
            View buyView = holder.findView(R.id.tv_buy);
            buyView.setOnClickListener(null);
            headLayout.setOnClickListener(null);
        }else {
            shopBottom.setVisibility(View.VISIBLE);
            shopNoIcon.setVisibility(View.GONE);

            // Caching the background URL in the view tag avoids reloading the same image when a
            // row is rebound.
            if (headImage.getTag() == null || !headImage.getTag().equals(effectClass.background)) {
                headImage.setTag(effectClass.background);
                ImageUtils.loadRoundedAvatar(headImage, effectClass.background,ScreenUtil.dpToPx(5));
            }

            nameView.setText(effectClass.name);
            // The price line is gold then active_time in days. For example, gold 100 and
            // active_time 7 give "100金币/7天".
            timeView.setText(String.valueOf(effectClass.gold + "金币/" + effectClass.active_time + "天"));

            if (effectClass.is_new == 1) {
                newBadge.setVisibility(View.VISIBLE);
            } else {
                newBadge.setVisibility(View.GONE);
            }

            // The dialog gets the name, the "入场特效" category, a validity and price description, the
            // preview URL, the gold price and effect_id.
            holder.setOnClickListener2(R.id.tv_buy, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String desc = "有效时间: " + effectClass.active_time + "天" + "    " + "所需金币: " + effectClass.gold + "金币";
                    DialogFactory.showShopDialog(activity, effectClass.name, "入场特效", desc, null, effectClass.background, effectClass.gold, effectClass.effect_id, null).show();
                }
            });
            // Passes the item's svga value to the listener on UserDataManager. Nothing happens if
            // no listener is set.
            headLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(UserDataManager.getInstance().listener!=null){
                        UserDataManager.getInstance().listener.onString(effectClass.svga);
                    }
                }
            });
        }
    }

    @Override
    protected int getItemType(int type, EffectClass effectClass) {
        return R.layout.item_page_come;
    }
}
