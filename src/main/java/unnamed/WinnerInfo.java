package unnamed;

import org.json.JSONObject;

/**
 * 一局游戏的获胜用户（winner_info 的一项）。
 */
public class WinnerInfo {
    public long uid;
    public String name;
    public String head;

    public WinnerInfo(JSONObject json) {
        uid = json.optLong("uid");
        name = json.optString("nick_name");
        head = json.optString("head");
    }
}
