/*
 * Shows backpack ornament entries in an AdapterView with the view-holder pattern, using the same
 * cell layout and status display as the RecyclerView-style backpack list. The list is replaced
 * wholesale through setItems. The use button always sends an ornament toggle through buyProp. On
 * success it reports code 3 and updates the shared UserDataManager.ornaments URL.
 */
package unnamed;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.butterfly.R;
import com.qk.butterfly.gson.BackPackInfo;
import com.qk.butterfly.view.activity.MyActivity;

import java.util.List;

/**
 * 背包adapter
 */
public class BackpackGridAdapter extends BaseAdapter {

    private MyActivity context;
    private List<BackPackInfo.PackClass> items;
    private OnResultListener listener;
    /**
     * This is three columns after 60dp of spacing, the same formula as the other backpack adapter.
     */
    private int itemWidth = (ScreenUtil.screenWidth - ScreenUtil.dpToPx(60)) / 3;

    public BackpackGridAdapter(MyActivity context, OnResultListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * The list reference is stored as given, without copying, and the view is refreshed. Passing
     * null empties the grid.
     */
    public void setItems(List<BackPackInfo.PackClass> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With no list set, the count is zero, so getView is never asked for a row.
        if(items!=null){
            return items.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null only when no list is set. An out-of-range position throws from List.get.
        if(items!=null){
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A row is inflated and its views looked up only once. The holder rides on the row's tag,
        // and the fixed width is applied at creation because recycled rows keep it.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_me_liang, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.backImage = convertView.findViewById(R.id.iv_back_img);
            viewHolder.backImage.getLayoutParams().width = itemWidth;
            viewHolder.ornamentsImage = convertView.findViewById(R.id.iv_ornaments_head);
            viewHolder.userView = convertView.findViewById(R.id.tv_user);
            viewHolder.statusView = convertView.findViewById(R.id.iv_bag_status);
            viewHolder.newBadge = convertView.findViewById(R.id.v_pag_new);
            viewHolder.nameView = convertView.findViewById(R.id.tv_name);
            viewHolder.timeView = convertView.findViewById(R.id.tv_time_over);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // This is safe from a null list only because getCount returns zero when items is null.
        final BackPackInfo.PackClass item = items.get(position);

        // The ornament URL is cached in the image tag so a rebind with the same URL does not
        // reload. Plain entries load the rounded base image and hide the ornament layer.
        if(item.ornaments_id!=0){
            viewHolder.ornamentsImage.setVisibility(View.VISIBLE);
            if (viewHolder.ornamentsImage.getTag() == null || !viewHolder.ornamentsImage.getTag().equals(item.background)) {
                viewHolder.ornamentsImage.setTag(item.background);
                ImageUtils.loadImage(viewHolder.ornamentsImage, item.background);
            }
        }else {
            ImageUtils.loadRoundedAvatar(viewHolder.backImage, item.background,ScreenUtil.dpToPx(5));
            viewHolder.ornamentsImage.setVisibility(View.GONE);
        }
        // Status 0 (expired) disables the button. Status 1 (in use) offers "不使用". Any other value
        // offers "使用" and hides the badge.
        if (item.status == 0) {//过期
            viewHolder.statusView.setVisibility(View.VISIBLE);
            viewHolder.statusView.setImageResource(R.drawable.ic_liang_time_over);
            viewHolder.userView.setBackgroundResource(R.drawable.shape_gray_round5);
            viewHolder.userView.setEnabled(false);
            viewHolder.userView.setText("使用");
            viewHolder.userView.setTextColor(Color.parseColor("#999999"));
        } else if (item.status == 1) {//使用中
            viewHolder.statusView.setImageResource(R.drawable.ic_liang_using);
            viewHolder.statusView.setVisibility(View.VISIBLE);
            viewHolder.userView.setBackgroundResource(R.drawable.shape_purple_bian_round5);
            viewHolder.userView.setEnabled(true);
            viewHolder.userView.setText("不使用");
            viewHolder.userView.setTextColor(Color.parseColor("#99ffffff"));
        } else {//可使用
            viewHolder.statusView.setVisibility(View.GONE);
            viewHolder.userView.setBackgroundResource(R.drawable.shape_purple_bian_round5);
            viewHolder.userView.setEnabled(true);
            viewHolder.userView.setText("使用");
            viewHolder.userView.setTextColor(Color.parseColor("#ffffff"));
        }

        if (item.is_new == 1) {
            viewHolder.newBadge.setVisibility(View.VISIBLE);
        } else {
            viewHolder.newBadge.setVisibility(View.GONE);
        }

        // Unlike the other backpack adapter, the name is always item.name, even for entries that
        // carry a suid.
        viewHolder.nameView.setText(item.name);
        viewHolder.timeView.setText("有效时间: " + item.active_time);

        // A fresh listener is set on each bind, replacing the one from the row's previous item.
        viewHolder.userView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                useItem(item);
            }
        });
        return convertView;
    }

    /**
     * The second buyProp argument is 0 when the ornament is in use (status 1) and 1 otherwise. The
     * call always uses ornaments_id, so a plain item sends whatever value that field holds.
     */
    public void useItem(final BackPackInfo.PackClass item) {
        new AsyncLoadTask(context, true) {

            @Override
            protected Object doInBackground() {
                if (item.status == 1) {
                    return UserDataManager.getInstance().buyProp(item.ornaments_id, 0);
                } else {
                    return UserDataManager.getInstance().buyProp(item.ornaments_id, 1);
                }
            }

            @Override
            protected void onResult(View view, Object obj) {
                // The result must be a Boolean. On true, the listener must be non-null, since it
                // is called without a check, and the ornament URL is stored in UserDataManager, or
                // cleared when the ornament was in use.
                if ((boolean) obj) {
                    listener.onResult(3);
                    UserDataManager.ornaments = item.status == 1 ? null : item.background;
                }
            }
        };
    }

    /**
     * Caches the row's child views so getView does not call findViewById on recycled rows.
     */
    static class ViewHolder {
        SimpleDraweeView backImage;
        SimpleDraweeView ornamentsImage;
        TextView userView;
        ImageView statusView;
        View newBadge;
        TextView nameView;
        TextView timeView;
    }

    public interface OnResultListener {
        void onResult(int id);
    }
}
