/*
 * Lazily created singleton that fetches the reception group list as a JSON array from a given URL
 * and turns it into TemplateIdInfo objects, leaving out groups whose status is 0. destroyInstatnce
 * clears the singleton, so the next getInstance call creates a new one.
 */
package cn.xiaoneng.conversation.restful.templateid;

import android.text.TextUtils;

import cn.xiaoneng.http.NHttpUitls;
import cn.xiaoneng.network.utils.NLogger.NLogger;
import cn.xiaoneng.network.utils.NLogger.Printer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateidManager {
	private static TemplateidManager templateidManager = null;

	private TemplateidManager() {

	}

	public static TemplateidManager getInstance() {
		if (templateidManager == null) {
			templateidManager = new TemplateidManager();
		}
		return templateidManager;
	}

	public void destroyInstatnce() {
		if (templateidManager != null) {
			templateidManager = null;
		}
	}

	public List<TemplateIdInfo> getTemplateidInfo(String url) {
		Map<String, String> resultMap = NHttpUitls.getInstance().doGet(url);
		Printer printer = NLogger.t("接待组列表");
		printer.d("获取接待组列表url: %s; 结果：%s", url, resultMap.toString());
		// An empty response returns null, not an empty list.
		String result = resultMap.get("10");
		if (!TextUtils.isEmpty(result)) {
			List<TemplateIdInfo> list = new ArrayList<TemplateIdInfo>();
			try {
				JSONArray templates = new JSONArray(result);
				for (int i = 0; i < templates.length(); i++) {
					TemplateIdInfo idinfo = new TemplateIdInfo();
					JSONObject json = templates.getJSONObject(i);
					idinfo.templateid = json.optString("templateid", "");
					idinfo.templatename = json.optString("name", "");
					// A missing status becomes -1 and the group is kept; only status 0, meaning
					// paused, is dropped.
					idinfo.templatestatus = json.optInt("status",-1);
					if(idinfo.templatestatus != 0){
						list.add(idinfo);	
					}
				}
			} catch (JSONException e) {
				// A parse error partway through still returns the groups read before it.
				e.printStackTrace();
			}
			return list;
		} else {
			return null;
		}
	}
}
