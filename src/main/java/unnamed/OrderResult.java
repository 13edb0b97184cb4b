/*
 * Parses one record from a JSONObject's order, id and result integers; checked, selected and icon
 * stay at their defaults, and a missing or non-numeric key throws JSONException.
 */
package unnamed;

import android.widget.ImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderResult {
        public boolean checked;
        public boolean selected;
        public ImageView icon;
        public int order;
        public int recordId;
        public int result;

        public OrderResult(JSONObject json) throws JSONException{
            order = json.getInt("order");
            recordId = json.getInt("id");
            result = json.getInt("result");
        }
    }
