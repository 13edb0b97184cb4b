/*
 * Wraps a message code and a JSON data object into a "msg_code"/"data" JSON string. A
 * JSONException is printed and yields an empty string.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageBuilder {

    private static final String TAG = "aid";

    public static String buildMessage(int code, JSONObject data) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("msg_code", code);
            jo.put("data", data);
            return jo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
