/*
 * Holds one shop product parsed from JSON; the JSON constructor uses opt getters, so missing
 * fields become 0 or an empty string.
 */
package unnamed;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 商品信息
 */
public class ShopItem extends BaseResult implements Serializable {
    public int id;
    public String name;
    public String url;
    public int price;

    public ShopItem() {
    }

    public ShopItem(JSONObject obj) {
        id = obj.optInt("id");
        name = obj.optString("name");
        url = obj.optString("url");
        price = obj.optInt("price");
    }
}
