/*
 * Adapter showing a fixed list of strings, one centred text per row, with the position as the item
 * id.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qk.butterfly.R;
import com.qk.butterfly.view.activity.MyActivity;

import java.util.List;

public class StringListAdapter extends BaseAdapter {

    private MyActivity activity;

    private List<String> items;


    public StringListAdapter(MyActivity activity, List<String> items) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflates a new row on every call without reusing convertView, then puts the string at
        // that position into tv_center.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_list_dialog, null);
        TextView tv_center=(TextView)view.findViewById(R.id.tv_center);
        tv_center.setText(items.get(position));
        return view;
    }
}
