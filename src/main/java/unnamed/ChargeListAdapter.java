package unnamed;

import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.qk.butterfly.R;
import com.qk.butterfly.gson.PayChargeListInfo;
import com.qk.butterfly.view.activity.MyActivity;

public class ChargeListAdapter extends HeaderFooterAdapter<PayChargeListInfo.PayListItemClass> {

    public ChargeListAdapter(MyActivity activity) {
        super(activity);
    }

    @Override
    protected void convertItem(CommonViewHolder holder, PayChargeListInfo.PayListItemClass data, int position) {

        holder.setText2(R.id.tv_gold_name, data.name);

        // price is in hundredths. Below 100 it is multiplied by 1.00 first so the division keeps
        // the fraction; for example, 50 shows as ¥0.5. From 100 up a whole amount is shown without
        // a fraction, and any other amount keeps its fraction.
        if (data.price < 100) {
            holder.setText2(R.id.tv_gold_number, "¥" + 1.00 * data.price / 100);
        } else {
            holder.setText2(R.id.tv_gold_number, "¥" + (data.price % 100 == 0
                    ? String.valueOf(data.price / 100) : String.valueOf(1.00 * data.price / 100)));
        }

        ImageView imageView = (ImageView) holder.findView(R.id.iv_gold_more);
        if (!TextUtils.isEmpty(data.note)) {
            imageView.setVisibility(View.VISIBLE);
            // This cast needs the drawable in iv_gold_more to be an AnimationDrawable. It is
            // started only for items with a note.
            AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
            animationDrawable.start();
            holder.setText2(R.id.tv_gold_note, data.note);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getItemType(int itemViewType, PayChargeListInfo.PayListItemClass data) {
        return R.layout.item_charge;
    }
}
