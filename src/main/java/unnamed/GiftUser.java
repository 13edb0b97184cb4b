/*
 * Models one seat and the user on it. readJson fills the seat from the server's JSON, reset clears
 * it back to an empty seat, and the selected flag marks it in the gift target list. isOccupied
 * compares the stored uid with the session user's uid, and onSeat is derived from uid rather than
 * read from the JSON.
 */
package unnamed;

import org.json.JSONObject;

/**
 * 直播间的一个麦位（及坐在上面的用户），也用作送礼对象。index 为麦位下标（0 起），
 * -1 表示房主或主持人。
 */
public class GiftUser {
    public int index;
    public long uid;
    public String name;
    public String head;
    public int gender;
    /**
     * 0 空麦，1 锁麦，2 有人。
     */
    public int state;
    /**
     * 用户自己闭麦。
     */
    public boolean busy;
    /**
     * 被房主/房管禁麦。
     */
    public boolean micForbidden;
    public int score;
    /**
     * 头像框地址。
     */
    public String frame;
    public long gameId;
    public int gameValue;
    public boolean onSeat;
    /**
     * 1 表示被房主或房管抱上麦。
     */
    public int pulledUp;
    public boolean isHost;
    /**
     * 在送礼对象列表里被选中。
     */
    public boolean selected;

    public GiftUser(int index) {
        this.index = index;
    }

    /**
     * 麦位号，从 1 开始。
     */
    public int getNo() {
        // Index 0 gives seat 1, while the host's index of -1 gives 0.
        return index + 1;
    }

    /**
     * 麦位上是当前用户（下麦时本地保留 uid，以便认出自己的麦位）。
     */
    public boolean isOccupied() {
        // The uid > 0 test keeps an empty seat (uid 0) from matching when the session uid is also
        // 0.
        return uid > 0 && uid == UserSession.getUid();
    }

    /**
     * 用户下麦后清空，麦位回到空麦。
     */
    public void reset() {
        // index, isHost and selected are left untouched, so the seat keeps its position and its
        // selection in the gift list.
        uid = 0L;
        name = null;
        head = null;
        gender = 0;
        state = 0;
        busy = false;
        micForbidden = false;
        score = 0;
        frame = null;
        gameId = 0L;
        gameValue = 0;
        pulledUp = 0;
        onSeat = false;
    }

    public void readJson(JSONObject json) {
        // Absent keys fall back to the opt defaults (0, false or an empty string), so a partial
        // object parses without throwing.
        uid = json.optLong("uid");
        name = json.optString("nick_name");
        head = json.optString("head");
        gender = json.optInt("gender");
        state = json.optInt("state");
        busy = json.optBoolean("mute");
        micForbidden = json.optBoolean("forbid");
        score = json.optInt("score");
        frame = json.optString("decoration_url");
        gameId = json.optLong("game_id");
        gameValue = json.optInt("game_value");
        pulledUp = json.optInt("pulled_up");
        // onSeat is not sent by the server: any positive uid counts as seated.
        onSeat = uid > 0;
    }
}
