/*
 * Holds one room user parsed by readJson. uid is required and read with getLong, which throws when
 * it is missing. Every other field uses an opt default, so a partial profile still loads.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播间里的一个用户：资料卡、在线/房管/踢出列表的一项。
 */
public class KickedUser {
    public long uid;
    public String name;
    public String head;
    public int gender;
    public String birthday;
    public int wealthLevel;
    public int charmLevel;
    /**
     * 靓号，0 表示没有。
     */
    public long displayId;
    public String inviteIcon;
    /**
     * 与当前用户的关系：0/1 未关注，2 已关注，3 互相关注。
     */
    public int relation;
    /**
     * 1 表示可以给 TA 送礼。
     */
    public int giftFlag;
    /**
     * 分页游标，下一页请求带上最后一项的 cursor。
     */
    public long cursor;

    /**
     * 没有 uid 的一项不是有效用户，抛出 JSONException。
     */
    public void readJson(JSONObject json) throws JSONException {
        // A missing uid throws here, before any field is assigned, leaving the object's earlier
        // values in place.
        uid = json.getLong("uid");
        name = json.optString("nick_name");
        head = json.optString("head");
        gender = json.optInt("gender");
        birthday = json.optString("birthday");
        wealthLevel = json.optInt("wealth_level");
        charmLevel = json.optInt("charm_level");
        // The opt default of 0 matches "no display id".
        displayId = json.optLong("suid");
        inviteIcon = json.optString("invite_icon");
        relation = json.optInt("relation");
        giftFlag = json.optInt("gift_flag");
        // Kept on every item; paging uses the value on the last one.
        cursor = json.optLong("cursor");
    }
}
