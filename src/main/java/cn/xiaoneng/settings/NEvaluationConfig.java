/*
 * Fetches the evaluation options for one site and template from the "setting_server" address that
 * `NServersManager` returns. The options come back as the reply's "data" array, or as null when
 * anything fails.
 */
package cn.xiaoneng.settings;

import android.text.TextUtils;

import cn.xiaoneng.http.NHttpUitls;
import cn.xiaoneng.network.utils.NLogger.NLogger;
import cn.xiaoneng.servercenter.NServersManager;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 接待组的评价选项：setting_server + "/api/evaluation/{siteId}?templateid=…"，
 * 回复 {"code":200,"data":[{"name":"满意","value":4}, …]}。
 */
public class NEvaluationConfig {

    private final String siteId;
    private final String templateId;

    public NEvaluationConfig(String siteId, String templateId) {
        this.siteId = siteId;
        this.templateId = templateId;
    }

    /**
     * 评价选项；取不到时返回 null
     */
    public JSONArray getEvaluationConfigs() {
        Map<String, String> servers = NServersManager.getInstance().getServer("评价设置");
        String server = servers == null ? null : servers.get("setting_server");
        // A missing server list or an empty setting_server makes the method return null before any
        // request is sent.
        if (TextUtils.isEmpty(server)) {
            return null;
        }
        String url = server + "/api/evaluation/" + siteId + "?templateid=" + templateId;
        Map<String, String> result = NHttpUitls.getInstance().doGet(url);
        NLogger.t("评价设置").i("url: %s; 结果: %s", url, result.toString());
        try {
            // The reply text is taken from the entry under key "10" of the map that `doGet`
            // returns. A parse failure, a missing entry or any code other than 200 all give null.
            JSONObject json = new JSONObject(result.get("10"));
            return json.optInt("code") == 200 ? json.optJSONArray("data") : null;
        } catch (Exception e) {
            return null;
        }
    }
}
