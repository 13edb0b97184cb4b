/*
 * Does chat data work apart from the view. It stores the exit group and content in the callback
 * config, turns the last message into a readable hint for the waiter chat listener, and records
 * the last message in the database. The methods share no instance state and reach the SDK through
 * singletons. saveLastMsg returns before its database write runs.
 */
package cn.xiaoneng.newchatwindow.mvp;

import android.text.TextUtils;

import cn.xiaoneng.chatuicore.NSDKMsgUtils;
import cn.xiaoneng.conversation.NConversationManager;
import cn.xiaoneng.dbcenter.NDbManger;
import cn.xiaoneng.dbcenter.configdb.ConfigDBKeyName;
import cn.xiaoneng.http.NtThreadPools;
import cn.xiaoneng.manager.SDKCoreManager;
import cn.xiaoneng.utils.base.GlobalUtil;
import cn.xiaoneng.utils.entity.NMsg;
import cn.xiaoneng.waiterapi.NChat4Waiter;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatModel {

    public void saveExitInfo(final String group, final String content) {

        // A null or empty group stops the method, so content is never stored without a group.
        if (TextUtils.isEmpty(group)) {
            return;
        }

        JSONObject mobj = new JSONObject();
        try {
            mobj.put("group", group);
            SDKCoreManager.getInstance().saveConfig("group", group, ConfigDBKeyName.callback);
            // Empty content is skipped, not written as an empty value.
            if (!TextUtils.isEmpty(content)) {
                SDKCoreManager.getInstance().saveConfig("content", content, ConfigDBKeyName.callback);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param mHintobj 写入最后一条消息内容后交给监听
     */
    public void closeChatSendMsg(final JSONObject mHintobj, List<NMsg> mMsgList) {
        // The list must be non-empty; an empty list throws here, outside any try, so the exception
        // reaches the caller.
        NMsg msg = mMsgList.get(mMsgList.size() - 1);
        try {
            String mess = msg.msgContent;
            // Content marked "notText" is parsed as an image or file object, and fileName is
            // checked second, so {"imgName":"a.png","fileName":"b.pdf"} yields "b.pdf".
            if (msg.msgContent.contains("notText")) {
                try {
                    JSONObject object = new JSONObject(msg.msgContent);
                    if (object.has("imgName")) {
                        mess = object.optString("imgName");
                    }
                    if (object.has("fileName")) {
                        mess = object.optString("fileName");
                    }
                } catch (Exception e) {
                    // When the content is not a bare object, it is read as an array whose first
                    // element's "text" holds that object; a failure here goes to the outer catch.
                    JSONArray array = new JSONArray(msg.msgContent);
                    mess = array.getJSONObject(0).optString("text");

                    JSONObject object = new JSONObject(mess);
                    if (object.has("imgName")) {
                        mess = object.optString("imgName");
                    }
                    if (object.has("fileName")) {
                        mess = object.optString("fileName");
                    }
                }

            } else {
                // Text messages are expected as a JSON array, and only the first element's "text"
                // is kept.
                JSONArray array = new JSONArray(msg.msgContent);
                mess = array.getJSONObject(0).optString("text");
            }

            mHintobj.put("msg", mess);

        } catch (Exception e) {
            // Any parse failure falls back to the raw content; if even that put fails, the
            // listener is not notified.
            try {
                mHintobj.put("msg", msg.msgContent);
            } catch (Exception ee) {
                ee.printStackTrace();
                return;
            }
        }
        try {
            // A null chatListener makes the call below throw, and that exception is only printed.
            mHintobj.put("usertype", 6);

            NChat4Waiter.getInstance().chatListener.onLastMsg(mHintobj);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @function 保存最后一条消息
     */
    public void saveLastMsg(final GlobalUtil globalUtil, final NMsg lastMsg) {

        // The database work runs on a pool thread, so the caller is not blocked.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                NConversationManager manager = NSDKMsgUtils.getInstance().getConversationManager();

                if (NDbManger.getInstance().getNDBHelper() != null && lastMsg != null &&
                        (lastMsg.superMsgType != 0)) { //超级消息另做处理
                    String currentContent = "";
                    // Types 12, 14 and 13 become bracketed media labels, type 11 keeps its raw
                    // content, and any other type saves an empty string.
                    switch (lastMsg.msgType) {
                        case 12:
                            currentContent = "[图片消息]";
                            break;
                        case 14:
                            currentContent = "[视频消息]";
                            break;
                        case 13:
                            currentContent = "[语音消息]";
                            break;
                        case 11:
                            currentContent = lastMsg.msgContent;
                            break;
                    }
                    NDbManger.getInstance().getNDBHelper().saveLastMsg(globalUtil.templateId,
                            manager.templateName,
                            manager.waiterId, manager.waitername, currentContent, "0",
                            "" + lastMsg.msgTime, "icon");

                } else if (globalUtil != null && NDbManger.getInstance().getNDBHelper() != null) {  //超级消息做特殊处理，有点绕，超级消息中会加入当前消息
                    NDbManger.getInstance().getNDBHelper().upDateLastMsg(globalUtil.templateId,
                            NDbManger.getInstance().getCustListTableName(), "", "", 3, true);
                    NDbManger.getInstance().getNDBHelper().upDateLastMsg(manager.waiterId,
                            NDbManger.getInstance().getWaiterListTableName(), "", "", 3, false);
                }
            }
        };
        // execute hands the task to the pool and returns at once, so the write may not have
        // finished when the caller continues.
        NtThreadPools.getInstance().getThread().execute(runnable);
    }
}
