/*
 * Holds one user's profile parsed from a JSON object, plus a zodiac sign computed once from the
 * birthday. parseFromJson reads every key with opt getters, so a missing key gives 0 or an empty
 * string instead of an exception.
 */
package unnamed;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class UserInfo2 extends BaseResult implements Serializable {
	public long uid;
	public String name;
	public int gender;
	public String birthday;
	public String avatarUrl;
	public int tradeId;
	public String job;
	public String city;
	public String tags;
	public String hobbies;
	public int type;
	public int memberType;
	public int memberLevel;
	public long memberExpire;
	public long timestamp;

	public void parseFromJson(JSONObject jsonObject) {
		uid = jsonObject.optLong("uid");
		name = jsonObject.optString("name");
		gender = jsonObject.optInt("gender");
		birthday = jsonObject.optString("birthday");
		avatarUrl = jsonObject.optString("head");
		tradeId = jsonObject.optInt("trade_id");
		job = jsonObject.optString("job");
		city = jsonObject.optString("city");
		tags = jsonObject.optString("tags");
		hobbies = jsonObject.optString("hobbies");
		type = jsonObject.optInt("type");

		// Member fields change only when "member" holds an object; otherwise they keep their
		// earlier values.
		if (jsonObject.has("member")) {
			JSONObject jsonObjectMember = jsonObject.optJSONObject("member");
			if (jsonObjectMember != null) {
				memberType = jsonObjectMember.optInt("mem_type");
				memberLevel = jsonObjectMember.optInt("mem_level");
				memberExpire = jsonObjectMember.optLong("mem_expire");
			}
		}

		timestamp = jsonObject.optLong("tms");
	}

	private String zodiac;

	public String getZodiac() {
		// Needs a ten-character birthday with the month at positions 5-6 and the day at 8-9, so
		// "1990-07-15" gives month 7 and day 15; the result is cached in zodiac.
		if (TextUtils.isEmpty(zodiac) && birthday != null && birthday.length() == 10) {
			int month = Integer.parseInt(birthday.substring(5, 7));
			int day = Integer.parseInt(birthday.substring(8, 10));
			zodiac = ZodiacHelper.getZodiac(month, day);
		}

		return zodiac == null ? "" : zodiac;
	}
}
