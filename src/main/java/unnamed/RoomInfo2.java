/*
 * Reads a room's settings from JSON. title is required and getString throws if it is absent, while
 * the other fields fall back to optString and optLong defaults. When tag_list is non-empty, it
 * builds tagList and picks selectedTag as the entry whose id equals a positive tag_id.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomInfo2 extends BaseResult {
    public String title;
    public String notice;
    public String password;
    public long tagId;
    public String tagName;
    public List<TagInfo> tagList;
    public TagInfo selectedTag;

    @Override
    public void readJson(JSONObject json) throws JSONException {
        title = json.getString("title");
        notice = json.optString("notice");
        password = json.optString("pwd");
        tagId = json.optLong("tag_id");
        tagName = json.optString("tag_name");

        JSONArray listJson = json.optJSONArray("tag_list");
        // An absent or empty array leaves tagList and selectedTag null.
        if (listJson != null) {
            int len = listJson.length();
            if (len > 0) {
                tagList = new ArrayList<>();
                for (int i = 0; i < len; i++) {
                    TagInfo data = new TagInfo();
                    data.readJson(listJson.getJSONObject(i));
                    tagList.add(data);

                    // With duplicate ids the last match wins. A tag_id of 0 or an absent one
                    // selects nothing.
                    if (tagId > 0 && tagId == data.id) {
                        selectedTag = data;
                    }
                }
            }
        }
    }
}
