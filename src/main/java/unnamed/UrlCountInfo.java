/*
 * Holds a URL and a count filled from a JSON object by parseJson; keys that are missing leave
 * org.json's opt defaults.
 */
package unnamed;

import java.io.Serializable;

import org.json.JSONObject;

public class UrlCountInfo implements Serializable {
    public String url;
    public int    num;

    public void parseJson(JSONObject obj) {
        url = obj.optString("url");
        num = obj.optInt("num");
    }
}
