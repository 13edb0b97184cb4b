/*
 * List adapter for box entries whose row layout depends on the type fixed in the constructor. Type
 * 1 rows show a name, an image loaded from a URL and a price; any other type shows a drawable
 * resource and a name. A null item list reports zero rows.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.butterfly.R;
import com.qk.butterfly.gson.BoxClassInfo;
import com.qk.butterfly.view.activity.MyActivity;

import java.util.List;

public class BoxAdapter extends BaseAdapter {

    private MyActivity activity;
    private int viewType;
    public List<BoxClassInfo> items;




    /**
     * Only replaces the list; the displayed rows change after notifyDataSetChanged is called.
     */
    public void setItems(List<BoxClassInfo> selects) {
        this.items = selects;
    }

    public BoxAdapter(MyActivity activity, int type) {
        this.activity = activity;
        this.viewType = type;
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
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

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row on every call and never reuses convertView, which is why the
        // ViewHolder lint warning is suppressed.
        View view = LayoutInflater.from(activity).inflate(viewType==1?R.layout.item_change_grad:R.layout.item_change_grad2, null);

        BoxClassInfo data = items.get(position);
        if (viewType==1){
            TextView tv_name=(TextView)view.findViewById(R.id.tv_names);
            tv_name.setText(data.name);
            SimpleDraweeView iv_live_box=(SimpleDraweeView)view.findViewById(R.id.iv_live_box);
            ImageUtils.loadImage(iv_live_box,data.url);
            TextView tv_price=(TextView)view.findViewById(R.id.tv_item_gold);
            tv_price.setText(String.valueOf( data.price));
        }else {
            ImageView iv_grad=(ImageView) view.findViewById(R.id.iv_grad_two);
            TextView tv_name=(TextView)view.findViewById(R.id.tv_item_two);
            // imageId is used as a local drawable resource id, not a URL.
            iv_grad.setImageResource(data.imageId);
            tv_name.setText(data.name);
        }
        return view;
    }
}
