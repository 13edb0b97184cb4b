package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One room tag of RoomInfo2's tag_list. selected is set by the settings screen, not read from the
 * reply.
 */
public class TagInfo {
    public long id;
    public String name;
    public boolean selected;

    public void readJson(JSONObject json) throws JSONException {
        id = json.getLong("tag_id");
        name = json.optString("tag_name");
    }
}
