/*
 * Reads a user summary. name, head and gold are read only for a positive uid, which isValid also
 * requires, while des is read in every case.
 */
package unnamed;

import org.json.JSONObject;

public class UserInfo3 extends BaseResult {
	public long uid;
    public String 	name;
    public String 	head;
    public String   des;

    public int      gold;

	@Override
	public void readJson(final JSONObject json) {
		uid = json.optLong("uid");
		if(uid > 0) {
			name = json.optString("name");
			head = json.optString("head");
			gold = json.optInt("gold");
		}
        des = json.optString("des");
	}

	public boolean isValid() {
		return uid > 0;
	}
}
