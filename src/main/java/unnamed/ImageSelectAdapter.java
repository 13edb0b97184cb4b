/*
 * Shows a list of images as rows of three thumbnails and returns the tapped one to the calling
 * screen. getCount reports rows, not images, and getView maps row p to items 3p, 3p+1 and 3p+2,
 * hiding cells past the end of the list. A tap puts that item's url in the result intent and
 * finishes the activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.butterfly.R;
import com.qk.butterfly.view.activity.MyActivity;

import java.util.List;

public class ImageSelectAdapter extends BaseListAdapter {

    public List<ImageItem> items;
    private int itemHeight;

    public ImageSelectAdapter(MyActivity activity) {
        this.activity = activity;
        // Cell size is a third of the screen width after a 4 dp allowance: if dpToPx(4) gave 12, a
        // 1080-pixel screen yields 356. It serves as both row height and decode size.
        itemHeight = (ScreenUtil.screenWidth - ScreenUtil.dpToPx(4)) / 3;
    }

    public void setItems(List<ImageItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        int count = 0;
        if (items != null) {
            int itemCount = items.size();
            // Rows round up: 7 items give 2 full rows plus 1, so 3.
            count = itemCount%3 > 0 ? (itemCount/3 + 1) : itemCount/3;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        if (items != null) {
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
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_image_select, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.container = convertView.findViewById(R.id.v_image);
            // Set only when a row view is first inflated; recycled rows keep it.
            viewHolder.container.getLayoutParams().height = itemHeight;
            viewHolder.image1 = (SimpleDraweeView) convertView.findViewById(R.id.iv_1);
            viewHolder.image2 = (SimpleDraweeView) convertView.findViewById(R.id.iv_2);
            viewHolder.image3 = (SimpleDraweeView) convertView.findViewById(R.id.iv_3);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The first cell always has an item, since a row exists only when 3p is below the list
        // size.
        final int index = position * 3;
        ImageUtils.loadFile(viewHolder.image1, items.get(index).url, itemHeight, itemHeight);
        // Listeners are reassigned on every bind, because a recycled row would otherwise return
        // the item of the row it last showed.
        viewHolder.image1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnImage(index);
            }
        });

        final int index2 = index + 1;
        if (index2 < items.size()) {
            ImageUtils.loadFile(viewHolder.image2, items.get(index2).url, itemHeight, itemHeight);
            viewHolder.image2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnImage(index2);
                }
            });
            viewHolder.image2.setEnabled(true);
            viewHolder.image2.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the cell's space so the row layout holds; clearing the controller
            // drops an image left over from a recycled row.
            viewHolder.image2.setEnabled(false);
            viewHolder.image2.setVisibility(View.INVISIBLE);
            viewHolder.image2.setController(null);
        }

        final int index3 = index + 2;
        if (index3 < items.size()) {
            ImageUtils.loadFile(viewHolder.image3, items.get(index3).url, itemHeight, itemHeight);
            viewHolder.image3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnImage(index3);
                }
            });
            viewHolder.image3.setEnabled(true);
            viewHolder.image3.setVisibility(View.VISIBLE);
        } else {
            viewHolder.image3.setEnabled(false);
            viewHolder.image3.setVisibility(View.INVISIBLE);
            viewHolder.image3.setController(null);
        }

        return convertView;
    }

    /**
     * The caller receives RESULT_OK with the chosen url under the extra key url.
     */
    private void returnImage(int index) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("url", items.get(index).url);
        activity.setResult(Activity.RESULT_OK,returnIntent);
        activity.finish();
    }

    static class ViewHolder {
        View container;
        SimpleDraweeView image1;
        SimpleDraweeView image2;
        SimpleDraweeView image3;

        private ViewHolder() {}
    }
}
