/*
 * Keeps the logged-in uid, profile and push flag in static fields, loading each lazily from
 * AppSettings, UserInfoManager or LiveSettings and writing changes back.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSession {
	private static UserInfo4 profile;
	private static long uid;

	public static boolean isLocalUser() {
		// Uids below 1000000, including 0 when no login is stored, count as local.
		return getUid() < 1000000;
	}

	public static void setUid(long uid) {
		UserSession.uid = uid;
		AppSettings.setLoginUid(uid);
	}

	public static long getUid() {
		// A uid of 0 or less counts as unset and is read again from AppSettings on each call.
		if (uid > 0)
			return uid;
		uid = AppSettings.getLoginUid();

		return uid;
	}

	/**
	 * Suffix of the per-user tables: the uid, as LocalDbHelper.createSuffixedTable appends it.
	 */
	public static String getSuffix() {
		return String.valueOf(getUid());
	}

	public static UserInfo4 getProfile() {
		if (profile == null) {
			profile = UserInfoManager.getInstance().getUser(getUid());
		}

		return profile;
	}

	public static void setProfile(UserInfo4 profile) {
		UserSession.profile = profile;
	}

	public static boolean loadProfile() {
		uid = AppSettings.getLoginUid();
		if (uid > 0) {
			profile = UserInfoManager.getInstance().getUser(uid);
			return profile != null;
		}

		return false;
	}

	public static void updateProfile(JSONObject jsonResult) {
		// Falls back to an empty UserInfo4 when no stored profile loads, so the JSON always has a
		// target.
		if (profile == null && !loadProfile()) {
			profile = new UserInfo4();
		}

		try {
			JSONObject json = jsonResult.getJSONObject("profile");
			profile.fillFromJson(false, json);
			profile.saveProfile();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private static int loginState;// 0默认 1允许 2不允许
	public static int loginMode;
	public static int pushEnabledFlag;

	public static boolean isPushEnabled() {
		// 0 means not read yet; the first call caches LiveSettings.isLiveSuper() as 1 or 2.
		if (loginState == 0)
			loginState=LiveSettings.isLiveSuper()?1:2;
		
		return loginState == 1;
	}

	public static void setPushEnabled(boolean bEnabled) {
		loginState = bEnabled ? 1 : 2;
		LiveSettings.setLiveSuper(bEnabled);
	}
}
