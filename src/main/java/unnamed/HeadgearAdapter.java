/*
 * Grid adapter for ornament choices. It holds the list given to setOrnaments, inflates
 * item_headgear rows through a view holder, and hands taps back through two listeners. A tap on a
 * row reports its position, id and background to OnHeadgearSelectedListener, and the caller owns
 * the checked state. A tap on buy opens the shop dialog, which gets OnLoadErrorListener. Items
 * with a negative id draw as a "none" cell with no bottom bar and no tap handler.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.butterfly.R;
import com.qk.butterfly.gson.OrnamentsClass;
import com.qk.butterfly.view.activity.MyActivity;

import java.util.List;

public class HeadgearAdapter extends BaseAdapter {

    private OnHeadgearSelectedListener headgearListener;
    private OnLoadErrorListener errorListener;

    private MyActivity activity;
    private List<OrnamentsClass> ornaments;
    /**
     * Three cells share the screen width less 60dp. For example, a 1080px screen at 3x density
     * gives (1080 - 180) / 3 = 300px per cell. The value is computed once, when the adapter is
     * built.
     */
    private int itemWidth = (ScreenUtil.screenWidth - ScreenUtil.dpToPx(60)) / 3;

    public HeadgearAdapter(MyActivity activity, OnHeadgearSelectedListener headgearListener,
                           OnLoadErrorListener errorListener) {
        this.activity = activity;
        this.headgearListener = headgearListener;
        this.errorListener = errorListener;
    }

    public void setOrnaments(List<OrnamentsClass> ornaments) {
        this.ornaments = ornaments;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        if (ornaments != null) {
            return ornaments.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {

        if (ornaments != null) {
            return ornaments.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final HeadgearViewHolder viewHolder;
        // Views are inflated only when none is recycled. The holder is kept in the view's tag so
        // later binds skip the findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_headgear, parent, false);

            viewHolder = new HeadgearViewHolder();

            viewHolder.avatarView = (SimpleDraweeView) convertView.findViewById(R.id.iv_head);
            viewHolder.container = (RelativeLayout) convertView.findViewById(R.id.v_head);
            viewHolder.container.getLayoutParams().width = itemWidth;

            // bottom for ornament item
            viewHolder.bottomBar = convertView.findViewById(R.id.v_shop_bottom);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.newTag = (TextView) convertView.findViewById(R.id.v_is_new);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.backImage = (ImageView) convertView.findViewById(R.id.iv_back_img);
            viewHolder.buyButton = (TextView) convertView.findViewById(R.id.tv_buy);

            convertView.setTag(viewHolder);

        } else {

            viewHolder = (HeadgearViewHolder) convertView.getTag();
        }

        // getCount returns 0 while ornaments is null, so getView runs only once a list has been
        // set.
        final OrnamentsClass item = ornaments.get(position);

        // The background URL is kept in the avatar view's tag. The image reloads only when a
        // recycled view last showed a different URL, which avoids a reload on every
        // notifyDataSetChanged.
        if (viewHolder.avatarView.getTag() == null ||
                !viewHolder.avatarView.getTag().equals(item.background)) {
            viewHolder.avatarView.setTag(item.background);
            ImageUtils.loadImage(viewHolder.avatarView, item.background);
        }

        // Both branches set every background, visibility and listener they use. A recycled view
        // may have last shown the other kind of item.
        if (item.ornaments_id < 0) { // special "none" option
            viewHolder.bottomBar.setVisibility(View.INVISIBLE);
            viewHolder.backImage.setBackgroundResource(R.drawable.ic_shop_no);
            viewHolder.container.setOnClickListener(null);
            viewHolder.container.setBackgroundResource(0);

        } else {

            // This clears the "none" image that a recycled view may still carry.
            viewHolder.backImage.setBackgroundResource(0);
            viewHolder.bottomBar.setVisibility(View.VISIBLE);
            viewHolder.nameText.setText(item.name);
            viewHolder.timeText.setText(item.gold + "金币/" + item.active_time + "天");

            if (item.is_new == 1) {
                viewHolder.newTag.setVisibility(View.VISIBLE);
            } else {
                viewHolder.newTag.setVisibility(View.GONE);
            }

            // The dialog is given the item's name, background, gold price and id, plus
            // errorListener, so a failure inside it reaches the fragment.
            viewHolder.buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String inTime = "有效时间: " + item.active_time + "天    " +
                            "所需金币: " + item.gold + "金币";
                    DialogFactory.showShopDialog(activity,
                            item.name, "头像挂饰", inTime, item.background, null,
                            item.gold, item.ornaments_id, errorListener).show();
                }
            });

            // The highlight comes only from item.isChecked. The fragment sets that flag and then
            // calls notifyDataSetChanged.
            if (item.isChecked) {
                viewHolder.container.setBackgroundResource(R.drawable.shape_red_round);
            } else {
                viewHolder.container.setBackgroundResource(R.drawable.shape_white_round5);
            }

            // The captured position and item belong to this bind. Rebinding the view replaces the
            // listener.
            viewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (headgearListener != null) {
                        headgearListener.onHeadgearSelected(position, item.ornaments_id, item.background);
                    }
                }
            });
        }

        return convertView;
    }

    public interface OnHeadgearSelectedListener {
        void onHeadgearSelected(int position, long id, String back);
    }

    public interface OnLoadErrorListener {
        void onLoadError(String error);
    }

    /**
     * Holds the views of one inflated row and is stored in that row's tag.
     */
    static class HeadgearViewHolder {

        SimpleDraweeView avatarView;
        RelativeLayout container;
        //ornament bottom
        View bottomBar;
        TextView nameText;
        TextView newTag;
        TextView timeText;
        TextView buyButton;
        ImageView backImage;
    }
}
