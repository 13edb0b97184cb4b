/*
 * Fills one page of the emoticon grid: pageSize emoticon cells taken from the EmoticonPanel,
 * followed by one delete cell. A position on a page maps to a panel index by adding page *
 * pageSize, so page 2 with a page size of 20 starts at index 40. getItem describes a cell as an
 * EmoticonItem, and getView shows the cell's icon.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.qk.butterfly.R;

public class EmoticonAdapter extends BaseAdapter
{

    private EmoticonPanel   panel;
    private LayoutInflater  inflater;
    private int             page;
    private int             pageSize;


    public EmoticonAdapter(Context context, EmoticonPanel panel, int page, int pageSize)
    {
        this.panel = panel;
        this.inflater = LayoutInflater.from(context);
        this.page = page;
        this.pageSize = pageSize;
    }

    @Override
    public int getCount()
    {
        // One extra cell after the emoticons holds the delete key.
        return pageSize + 1;
    }

    @Override
    public Object getItem(int index)
    {
        EmoticonItem icon = null;
        // The last position is the delete cell. An emoticon position whose name is empty or null
        // returns null.
        if (index == pageSize)
        {
            icon = new EmoticonItem();
            icon.label = "删除";
            icon.iconRes = R.drawable.ic_emoticon_delete;
        }
        else
        {
            String name = panel.getEmoticonName(toEmoticonIndex(index));
            if (!TextUtils.isEmpty(name))
            {
                icon = new EmoticonItem();
                icon.label = name;
                icon.iconRes = panel.getEmoticonCode(toEmoticonIndex(index));
            }
        }
        return icon;
    }

    @Override
    public long getItemId(int i)
    {
        // Ids are panel indices, so the delete cell gets page * pageSize + pageSize, which is the
        // first index of the next page.
        return toEmoticonIndex(i);
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup viewGroup)
    {
        /* 获取表情图标ID */
        int icon;
        if (pos == pageSize)
        {
            icon = R.drawable.ic_emoticon_delete;
        }
        else
        {
            // The panel's code is used directly as a drawable resource id.
            icon = panel.getEmoticonCode(toEmoticonIndex(pos));
        }

        /* 填充单个表情图标内容 */
        ViewHolder holder;
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.item_emoticon, viewGroup, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // A non-positive id clears the image, so a recycled cell shows nothing.
        if (icon > 0)
        {
            holder.icon.setImageResource(icon);
        }
        else
        {
            holder.icon.setImageDrawable(null);
        }

        return convertView;
    }

    private int toEmoticonIndex(int index)
    {
        // For example, page 1 with pageSize 20 and index 3 gives 23.
        return index + (page * pageSize);
    }

    class ViewHolder
    {
        ImageView icon;
    }
}
