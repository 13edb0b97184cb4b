/*
 * Holds one room tag. readJson fills id and name but leaves selected as it was.
 */
package unnamed;

import org.json.JSONObject;

/**
 * 房间标签（tag_list 的一项）；selected 为设置页里的选中状态。
 */
public class TagInfo {
    public long id;
    public String name;
    public boolean selected;

    public void readJson(JSONObject json) {
        id = json.optLong("id");
        name = json.optString("name");
    }
}
