/*
 * Parses the server address list reply into a key-to-address map. The private `servers` helper
 * uses the "data" object when the reply has one and otherwise the whole reply. Both `isEmpty` and
 * `parseServer` go through that helper and skip "code". A reply that cannot be parsed counts as
 * empty in `isEmpty` and gives an empty map in `parseServer`.
 */
package cn.xiaoneng.servercenter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 服务器地址列表的回复：{"code":200,"data":{"im_http":…, "im_server":…, "httpServer_acount":…, …}}
 * （没有 data 时取整个对象）。
 */
public class ServerBean {

    private static JSONObject servers(String response) throws Exception {
        JSONObject json = new JSONObject(response);
        JSONObject data = json.optJSONObject("data");
        return data != null ? data : json;
    }

    /**
     * 回复里没有任何地址
     */
    public boolean isEmpty(String response) {
        try {
            JSONObject servers = servers(response);
            // Removing "code" first means a bare {"code":200} reply, with no "data" object, counts
            // as having no addresses.
            servers.remove("code");
            return servers.length() == 0;
        } catch (Exception e) {
            return true;
        }
    }

    public Map<String, String> parseServer(String response) {
        Map<String, String> map = new HashMap<String, String>();
        try {
            JSONObject servers = servers(response);
            for (Iterator<String> it = servers.keys(); it.hasNext(); ) {
                String key = it.next();
                if (!"code".equals(key)) {
                    // `optString` turns non-string values into text. For example,
                    // {"code":200,"data":{"im_http":"h"}} gives {im_http=h}.
                    map.put(key, servers.optString(key));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }
}
