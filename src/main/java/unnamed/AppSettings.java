/*
 * Exposes app-wide settings as typed static getters and setters over KeyValueStore, each tied to
 * one fixed key in the shared "p_d" table. Numbers and flags go through the store's text
 * conversions. Login account, password, token and the other login identity fields pass through
 * ValueCodec on write, and through ValueCodec on read where a getter exists. The search history is
 * kept as one JSON array string. None of these calls depend on UserSession, so they read the same
 * values whichever user suffix is active.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AppSettings {
    /**
     * Returns "" when nothing has been saved, because KeyValueStore.get falls back to the empty
     * string.
     */
    public static String getCrashError() {
        return KeyValueStore.get("crash_error");
    }

    public static void setCrashError(String v) {
        KeyValueStore.put("crash_error", v);
    }

    public static String getHttpHost() {
        return KeyValueStore.get("http_host_xx");
    }

    public static void setHttpHost(String v) {
        KeyValueStore.put("http_host_xx", v);
    }

    public static String getImei() {
        return KeyValueStore.get("imei");
    }

    public static void setImei(String v) {
        KeyValueStore.put("imei", v);
    }

    /**
     * Defaults to 0 when the key has no row or holds empty text.
     */
    public static long getSystemTimeDis() {
        return KeyValueStore.getLong("system_time_dis", 0);
    }

    public static void setSystemTimeDis(long v) {
        KeyValueStore.putLong("system_time_dis", v);
    }

    public static String getLauncherInfo() {
        return KeyValueStore.get("launcher_info");
    }

    public static void setLauncherInfo(String v) {
        KeyValueStore.put("launcher_info", v);
    }

    public static long getLoginUid() {
        return KeyValueStore.getLong("login_uid", 0);
    }

    public static void setLoginUid(long v) {
        KeyValueStore.putLong("login_uid", v);
    }

    /**
     * The row holds the ValueCodec form, so reading "login_account" straight through
     * KeyValueStore.get returns the encoded text. The value must have been written by
     * setLoginAccount for decode to receive what encode produced.
     */
    public static String getLoginAccount() {
        return ValueCodec.decode(KeyValueStore.get("login_account"));
    }

    public static void setLoginAccount(String v) {
        KeyValueStore.put("login_account", ValueCodec.encode(v));
    }

    public static String getLoginPwd() {
        return ValueCodec.decode(KeyValueStore.get("login_pwd"));
    }

    public static void setLoginPwd(String v) {
        KeyValueStore.put("login_pwd", ValueCodec.encode(v));
    }

    public static void setLoginSetPwd(boolean v) {
        KeyValueStore.putBoolean("login_set_pwd", v);
    }

    public static void setLoginHeadUrl(String v) {
        KeyValueStore.put("login_head_url", ValueCodec.encode(v));
    }

    public static int getLoginType() {
        return KeyValueStore.getInt("login_type", 0);
    }

    public static void setLoginType(int v) {
        KeyValueStore.putInt("login_type", v);
    }

    public static void setLoginOpenId(String v) {
        KeyValueStore.put("login_open_id", ValueCodec.encode(v));
    }

    public static String getLoginToken() {
        return ValueCodec.decode(KeyValueStore.get("login_token"));
    }

    public static void setLoginToken(String v) {
        KeyValueStore.put("login_token", ValueCodec.encode(v));
    }

    public static void setLoginUnionId(String v) {
        KeyValueStore.put("login_unionid", ValueCodec.encode(v));
    }

    public static String getSession() {
        return KeyValueStore.get("session");
    }

    public static void setSession(String v) {
        KeyValueStore.put("session", v);
    }

    public static void setBindPhone(String v) {
        KeyValueStore.put("bind_phone", v);
    }

    public static String getSocketIp() {
        return KeyValueStore.get("socket_ip");
    }

    public static void setSocketIp(String v) {
        KeyValueStore.put("socket_ip", v);
    }

    /**
     * Defaults to -1 when unset, so a missing port can be told apart from port 0.
     */
    public static int getSocketPort() {
        return KeyValueStore.getInt("socket_port", -1);
    }

    public static void setSocketPort(int v) {
        KeyValueStore.putInt("socket_port", v);
    }

    public static boolean isDeviceActive() {
        return KeyValueStore.getBoolean("device_active", false);
    }

    /**
     * One-way flag: nothing in this class writes false back to "device_active".
     */
    public static void activateDevice() {
        KeyValueStore.putBoolean("device_active", true);
    }

    /**
     * Rebuilds the list in stored order from the JSON array. When the key is unset or was cleared,
     * the stored text is "", so new JSONArray("") throws JSONException and the catch leaves the
     * list empty; callers get a non-null list in that case.
     */
    public static List<String> getSearchHistory() {
        List<String> searchHistory = new ArrayList<>();
        String jsonStr = KeyValueStore.get("search_history");
        try {
            JSONArray jsonArray = new JSONArray(jsonStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                searchHistory.add(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return searchHistory;
    }

    public static void setSearchHistory(List<String> searchHistory) {
        // Null and empty lists are both stored as "", which getSearchHistory reads back as an
        // empty list. For example, ["a","b"] is stored as the text ["a","b"] and comes back in the
        // same order.
        if (searchHistory == null || searchHistory.size() == 0) {
            KeyValueStore.put("search_history", "");
        } else {
            JSONArray jsonArray = new JSONArray();
            for (String his : searchHistory) {
                jsonArray.put(his);
            }
            KeyValueStore.put("search_history", jsonArray.toString());
        }
    }

    public static boolean isLiveLead() {
        return KeyValueStore.getBoolean("live_lead", false);
    }

    /**
     * Like the other mark methods, this only ever sets its flag to true; isLiveLead stays false
     * until it is called.
     */
    public static void markLiveLead() {
        KeyValueStore.putBoolean("live_lead", true);
    }

    public static void markRoomTypes() {
        KeyValueStore.putBoolean("room_types", true);
    }

    public static boolean isRoomTypes() {
        return KeyValueStore.getBoolean("room_types", false);
    }

    /**
     * Unlike the mark methods, this can also store false, which then reads back as an explicit
     * false rather than the default.
     */
    public static void setRoomAnim(boolean v) {
        KeyValueStore.putBoolean("room_anim", v);
    }

    public static boolean isRoomAnim() {
        return KeyValueStore.getBoolean("room_anim", false);
    }

    public static void markRoomTypesDt() {
        KeyValueStore.putBoolean("room_types_dt", true);
    }

    public static boolean isRoomTypesDt() {
        return KeyValueStore.getBoolean("room_types_dt", false);
    }

    public static boolean isGuideLiveMic() {
        return KeyValueStore.getBoolean("guide_live_mic", false);
    }

    public static void markGuideLiveMic() {
        KeyValueStore.putBoolean("guide_live_mic", true);
    }

}
