package unnamed;

import android.graphics.Color;
import android.widget.TextView;

import com.qk.butterfly.R;
import com.qk.butterfly.gson.TopicTagBean;
import com.qk.butterfly.view.activity.MyActivity;

/**
 * Grid of topic tags on the room topic screen. A checked tag shows selected, and the entry with
 * isAdd 2 is the button that adds a tag.
 */
public class TopicTagAdapter extends HeaderFooterAdapter<TopicTagBean> {

    public TopicTagAdapter(MyActivity activity) {
        super(activity);
    }

    @Override
    protected int getItemType(int position, TopicTagBean tag) {
        return R.layout.item_tag;
    }

    @Override
    protected void convertItem(CommonViewHolder holder, TopicTagBean tag, int position) {
        TextView tagView = holder.findView(R.id.tv_tag);
        tagView.setText(tag.isAdd == 2 ? "+ " + tag.name : tag.name);
        showChecked(tagView, tag.isCheck);
    }

    /**
     * White on purple while chosen, grey on light grey otherwise.
     */
    static void showChecked(TextView tagView, boolean checked) {
        tagView.setSelected(checked);
        tagView.setTextColor(checked ? Color.WHITE : 0xFF666666);
        tagView.setBackgroundColor(checked ? 0xFFA25FE3 : 0xFFEEEEEE);
    }
}
