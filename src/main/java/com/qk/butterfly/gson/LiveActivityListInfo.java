/*
 * Fills its seven public fields from an org.json JSONObject in readJson, which is the class's only
 * method.
 */
package com.qk.butterfly.gson;

import org.json.JSONObject;

/*
 公告栏滚动信息
 */

public class LiveActivityListInfo {

    public int id;
    public String img_url;
    public String web_title;
    public String web_url;
    public String web_jump_name;
    public String web_jump_title;
    public String web_jump_url;



    /**
     * Uses the opt getters, so a missing key gives 0 for id and an empty string for the other
     * fields instead of throwing; a null argument throws NullPointerException.
     */
    public void readJson(JSONObject activity) {
        id = activity.optInt("id");
        img_url = activity.optString("img_url");
        web_title = activity.optString("web_title");
        web_url = activity.optString("web_url");
        web_jump_name = activity.optString("web_jump_name");
        web_jump_title = activity.optString("web_jump_title");
        web_jump_url = activity.optString("web_jump_url");

    }


}
