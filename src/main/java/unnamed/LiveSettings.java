/*
 * Typed accessors for per-user settings kept through UserKeyValueStore, so each value lives in the
 * table for the current UserSession suffix. Unset keys read as "", false or 0. The privacy-policy
 * guide flag is only ever set to true.
 */
package unnamed;

public class LiveSettings {
    public static String getLocationInfo() {
        return UserKeyValueStore.get("location_info");
    }

    public static void setLocationInfo(String v) {
        UserKeyValueStore.put("location_info", v);
    }

    public static boolean isLiveSuper() {
        return UserKeyValueStore.getBoolean("live_super", false);
    }

    public static void setLiveSuper(boolean v) {
        UserKeyValueStore.putBoolean("live_super", v);
    }

    public static long getPopupRecommendTms() {
        return UserKeyValueStore.getLong("popup_recommend_tms", 0);
    }

    public static void setPopupRecommendTms(long v) {
        UserKeyValueStore.putLong("popup_recommend_tms", v);
    }

    public static boolean isGuidePrivacyPolicy() {
        return UserKeyValueStore.getBoolean("guide_privacy_policy", false);
    }

    public static void markGuidePrivacyPolicy() {
        UserKeyValueStore.putBoolean("guide_privacy_policy", true);
    }

}
