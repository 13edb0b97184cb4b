/*
 * Lets response handlers fill in a result code, error and payload, and ask whether the result has
 * no data.
 */
package unnamed;

import org.json.JSONObject;

public interface JsonResult {
	void setData(int rc, String error, JSONObject data);
	boolean isNoDate();
}
