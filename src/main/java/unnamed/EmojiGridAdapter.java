/*
 * Supplies one page of the emoji grid, mapping each cell position to a global index in the panel's
 * emoji list, with one extra cell after them for the delete button.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qk.butterfly.R;

public class EmojiGridAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private int pageSize;
    private int page;
    private EmoticonPanel2 panel;

    public EmojiGridAdapter(Context context, EmoticonPanel2 panel, int page, int pageSize) {
        this.panel = panel;
        inflater = LayoutInflater.from(context);
        this.page = page;
        this.pageSize = pageSize;
    }

    @Override
    public int getCount() {
        return pageSize + 1; // 多一个删除按钮
    }

    @Override
    public Object getItem(int position) {
        // The trailing cell returns a marker string instead of an emoji, and both getView and the
        // panel's click handler receive that marker.
        if (position == pageSize) return "删除";
        return panel.getEmojiAt(toEmojiIndex(position));
    }

    @Override
    public long getItemId(int position) {
        // Global index: for pageSize 20 on page 1, position 5 gives 25.
        return toEmojiIndex(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_emoji, parent, false);
            holder = new ViewHolder();
            holder.label = convertView.findViewById(R.id.tv_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String emoji = (String) getItem(position);
        if (emoji.equals("删除")) {
            holder.label.setText("");
            holder.label.setBackgroundResource(R.drawable.ic_emoticon_delete);
        } else {
            holder.label.setText(emoji);
            // Recycled cells may still carry the delete icon, so ordinary cells clear the
            // background.
            holder.label.setBackgroundResource(0);
        }
        return convertView;
    }

    private int toEmojiIndex(int position) {
        // Positions past the end of the list give indexes for which getEmojiAt returns an empty
        // string, shown as blank cells.
        return position + page * pageSize;
    }

    class ViewHolder {
        TextView label;
    }
}
