/*
 * Holds chat-window settings, the receiving agent and the current conversation for the active
 * reception group as public mutable fields. applySettings merges a settings JSON object and
 * applyConversation merges a conversation notice. Both keep the old value of any key the object
 * lacks. setChatWindowStatus tracks whether the window is shown and clears the unread count when
 * it opens.
 */
package cn.xiaoneng.conversation;

import cn.xiaoneng.conversation.cManager.ConversationInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 当前接待组的聊窗设置、接待客服、排队与会话状态。
 */
public class NConversationManager {

    // 聊窗设置（1 开启）
    public int enable_picture = 1;
    public int enable_face = 1;
    public int enable_evaluate = 1;
    /**
     * Unlike the three flags above, this field and enable_input_guide start at 0, so they stay off
     * until settings turn them on.
     */
    public int enable_smallVideo;
    public int enable_input_guide;
    /** 1：带商品 id 进入时自动接入并展示商品 */
    public int autoconnect;
    public String templateName = "";

    // 接待客服
    public String waiterId = "";
    public String waitername = "";
    public String waiterIconUrl = "";
    public String waiterSignature = "";
    /** 1 人工客服，2 机器人，3 留言 */
    public int waiterType = 1;

    public boolean isQueuing;
    /** 聊窗关闭时收到的消息数 */
    public int unReadMsgNum;
    /** 评价选项 [{name, value}]，null 时用默认的五级 */
    public JSONArray evaluateInfos;
    public ConversationInfo conversationInfo;

    private boolean chatWindowOpen;

    /**
     * Opening resets unReadMsgNum to 0. Closing leaves the count as it is, so messages counted
     * while closed remain until the next open.
     */
    public void setChatWindowStatus(boolean open) {
        chatWindowOpen = open;
        if (open) {
            unReadMsgNum = 0;
        }
    }

    public boolean isChatWindowOpen() {
        return chatWindowOpen;
    }

    /**
     * 应用聊窗设置（getSettingsInfo 的 data）
     */
    public void applySettings(JSONObject settings) {
        // Each optInt uses the current value as its fallback, so a missing key keeps the earlier
        // setting. For example, {"enable_face":0} turns faces off and leaves pictures at 1.
        enable_picture = settings.optInt("enable_picture", enable_picture);
        enable_face = settings.optInt("enable_face", enable_face);
        enable_evaluate = settings.optInt("enable_evaluate", enable_evaluate);
        enable_smallVideo = settings.optInt("enable_smallVideo", enable_smallVideo);
        enable_input_guide = settings.optInt("enable_input_guide", enable_input_guide);
        autoconnect = settings.optInt("autoconnect", autoconnect);
        // The JSON key is the lowercase templatename, not the field's spelling.
        templateName = settings.optString("templatename", templateName);
    }

    /**
     * 会话通知（remoteNotifyConversation）更新接待客服和会话
     */
    public void applyConversation(JSONObject params) {
        // Any conversation notice ends queueing, even one that carries no waiter fields.
        isQueuing = false;
        waiterId = params.optString("waiterid", waiterId);
        waitername = params.optString("waitername", waitername);
        waiterIconUrl = params.optString("waitericon", waiterIconUrl);
        waiterSignature = params.optString("waitersign", waiterSignature);
        waiterType = params.optInt("waitertype", waiterType);
        templateName = params.optString("templatename", templateName);
        // A new ConversationInfo replaces the old one on every notice, so an evaluated value set
        // on the previous object is dropped. Missing keys give converid "", evaluated 0,
        // initiative_evaluate true (fallback 1) and enforcement_evaluate false.
        conversationInfo = new ConversationInfo(params.optString("converid"), params.optInt("evaluated"),
                params.optInt("initiative_evaluate", 1) == 1, params.optInt("enforcement_evaluate") == 1);
    }
}
