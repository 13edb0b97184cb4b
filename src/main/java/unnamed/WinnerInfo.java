/*
 * Copies the two users' avatars and nicknames from one JSON object; optString leaves a field as ""
 * when its key is absent.
 */
package unnamed;

import org.json.JSONObject;

/**
 * 答题配对成功的一对用户（winner_info 的一项），双人特效里显示两人的头像和昵称。
 */
public class WinnerInfo {
    public String avatarUrlOne;
    public String avatarUrlTwo;
    public String nameOne;
    public String nameTwo;

    public WinnerInfo(JSONObject json) {
        avatarUrlOne = json.optString("head1");
        avatarUrlTwo = json.optString("head2");
        nameOne = json.optString("nick_name1");
        nameTwo = json.optString("nick_name2");
    }
}
