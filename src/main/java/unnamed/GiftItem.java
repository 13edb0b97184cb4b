/*
 * Holds one gift's fields parsed from a JSON object. fillFromJson reads the basic fields
 * leniently, while parseDetailJson also requires an id and builds the list of quantity options.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftItem {

    public int giftId;
    public String name;
    public String iconUrl;
    public int price;
    public int originalPrice;
    public int freeNum;//可用的免费礼物数量

    /**
     * Neither parser sets this flag, so it stays false after parsing.
     */
    public boolean selected = false;

    public List<GiftCount> giftNumList;

    /**
     * Every read uses an opt call, so missing keys leave 0 for numbers and an empty string for
     * text instead of throwing.
     */
    public void fillFromJson(JSONObject object) {
        giftId = object.optInt("id");
        name = object.optString("name");
        iconUrl = object.optString("url");
        price = object.optInt("price");
        originalPrice = object.optInt("price_undiscount");
        freeNum = object.optInt("free_num");
    }

    /**
     * Unlike fillFromJson, a missing or non-numeric id throws JSONException, and so does a
     * gift_num_list element that is not an object.
     */
    public void parseDetailJson(JSONObject object) throws JSONException {
        giftId = object.getInt("id");
        name = object.optString("name");
        iconUrl = object.optString("url");
        price = object.optInt("price");
        originalPrice = object.optInt("price_undiscount");
        freeNum = object.optInt("free_num");

        JSONArray giftNumListArray = object.optJSONArray("gift_num_list");
        // An absent or empty array leaves giftNumList unchanged, which is null if it was never
        // filled.
        if (giftNumListArray != null) {
            int giftCount = giftNumListArray.length();
            if (giftCount > 0) {
                giftNumList = new ArrayList<GiftCount>();
                for (int i = 0; i < giftCount; i++) {
                    JSONObject jsonObject = giftNumListArray.getJSONObject(i);
                    GiftCount gift = new GiftCount();
                    gift.count = jsonObject.optInt("num");
                    gift.description = jsonObject.optString("des");
                    giftNumList.add(gift);
                }
            }
        }
    }
}
