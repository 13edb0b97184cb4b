package unnamed;

import android.widget.TextView;

import com.qk.butterfly.R;
import com.qk.butterfly.view.activity.MyActivity;

/**
 * Grid of room tags on the room settings screen; the chosen tag shows selected.
 */
public class TagAdapter extends HeaderFooterAdapter<TagInfo> {

    public TagAdapter(MyActivity activity) {
        super(activity);
    }

    @Override
    protected int getItemType(int position, TagInfo tag) {
        return R.layout.item_tag;
    }

    @Override
    protected void convertItem(CommonViewHolder holder, TagInfo tag, int position) {
        TextView tagView = holder.findView(R.id.tv_tag);
        tagView.setText(tag.name);
        TopicTagAdapter.showChecked(tagView, tag.selected);
    }
}
