/*
 * Models one chat window message. It is built either as a local system notice by `system` or from
 * a stored database string by `fromDB`. `getShowText` then turns `msgContent` into display text.
 * Text messages store a JSON array of rich-text blocks; other types store a JSON object marked
 * "notText". `superMsgType` 0 marks a system notice, and `getShowText` returns its content as is.
 */
package cn.xiaoneng.utils.entity;

import android.text.TextUtils;

import cn.xiaoneng.richtext.RichTextBean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 聊窗里的一条消息。
 * msgType：11 文本，12 图片，13 语音，14 视频，15 超链接卡片，17 文件；本地系统提示的 msgID 为提示类型
 * （logo、queen、goodsinfo、offline、historytip、evaluate、predict …），superMsgType 为 0。
 * msgContent：文本为富文本块数组 [{"text": …}]，其他为带 "notText" 的 JSON。
 * sendStatus：0 发送中，1 成功，2 失败。
 */
public class NMsg {

    public String msgID = "";
    public String converId = "";
    public int msgType;
    public String msgContent = "";
    public long msgTime;
    public int superMsgType;
    public boolean isNewMsg;
    public int sendStatus = 1;
    /** 自己发出的消息 */
    public boolean isMine;
    public String userName = "";
    /** 消息自身的内容 JSON（图片地址、文件大小等） */
    public JSONObject extra = new JSONObject();

    /**
     * 本地系统提示
     */
    public static NMsg system(String type, String content, long time) {
        NMsg msg = new NMsg();
        msg.msgID = type;
        msg.msgContent = content == null ? "" : content;
        msg.msgTime = time;
        msg.superMsgType = 0;
        return msg;
    }

    /**
     * 由入库串（BaseMsg.getMsg4DB）还原；myUserId 为当前用户，用来区分收发
     */
    public static NMsg fromDB(String msg4db, int sendStatus, String myUserId) {
        try {
            JSONObject jo = new JSONObject(msg4db);
            NMsg msg = new NMsg();
            msg.msgID = jo.optString("messageid");
            msg.converId = jo.optString("converid");
            // Stored records with no type default to 11 (text). Those with no `superMsgType`
            // default to 2, so they are never treated as system notices.
            msg.msgType = jo.optInt("msgtype", 11);
            msg.msgTime = jo.optLong("createat");
            msg.superMsgType = jo.optInt("superMsgType", 2);
            msg.sendStatus = sendStatus;
            // The "message" field is itself a JSON string and is parsed again. Its "body" string
            // is parsed a third time.
            JSONObject extra = new JSONObject(jo.optString("message", "{}"));
            msg.extra = extra;
            JSONObject body = new JSONObject(extra.optString("body", "{}"));
            // With an empty `myUserId`, no stored message is marked as the user's own.
            msg.isMine = !TextUtils.isEmpty(myUserId) && myUserId.equals(body.optString("userid"));
            msg.userName = body.optString("username");
            String text = extra.optString("message", "");
            if (msg.msgType == 11) {
                JSONArray blocks = new RichTextBean().parseRichText(text);
                if (blocks == null) {
                    // If the rich-text parser returns null, the raw text becomes one block. For
                    // example, "hi" becomes [{"text":"hi"}].
                    blocks = new JSONArray().put(new JSONObject().put("text", text));
                }
                msg.msgContent = blocks.toString();
            } else {
                JSONObject notText = new JSONObject();
                notText.put("notText", true);
                // For images (type 12) the text is stored as "imgName"; for every other non-text
                // type it is stored as "fileName".
                notText.put(msg.msgType == 12 ? "imgName" : "fileName", text);
                notText.put("url", extra.optString("url"));
                msg.msgContent = notText.toString();
            }
            return msg;
        } catch (Exception e) {
            e.printStackTrace();
            // Any JSON error in the stored string makes the whole message null, so callers must
            // skip null results.
            return null;
        }
    }

    /**
     * 列表里显示的文字
     */
    public String getShowText() {
        // Content that contains "notText" shows its "fileName", or its "imgName" when there is no
        // file name.
        if (msgContent.contains("notText")) {
            try {
                JSONObject object = new JSONObject(msgContent);
                return object.optString("fileName", object.optString("imgName"));
            } catch (Exception e) {
                return msgContent;
            }
        }
        if (superMsgType != 0) {
            try {
                JSONArray blocks = new JSONArray(msgContent);
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < blocks.length(); i++) {
                    // Blocks are joined with newlines. For example, [{"text":"a"},{"text":"b"}]
                    // shows as "a\nb".
                    if (i > 0) {
                        sb.append('\n');
                    }
                    sb.append(blocks.getJSONObject(i).optString("text"));
                }
                return sb.toString();
            } catch (Exception e) {
                return msgContent;
            }
        }
        return msgContent;
    }
}
