/*
 * Base for stored messages. Subclasses fill the protected fields, and getMsg4DB serializes them
 * into the JSON string that XNDbHelper.saveMsg writes to the database and later parses back.
 */
package cn.xiaoneng.conversation.msgutil;

import org.json.JSONObject;

/**
 * 入库消息的公共字段；getMsg4DB() 把它们写成一串 JSON 存入消息表。
 * message 为各类消息自己的内容 JSON，superMsgType 0 表示本地系统提示。
 */
public class BaseMsg {

    protected String converid = "";
    protected String messageid = "";
    protected long createat;
    protected int msgtype;
    /** 1 表示消息状态 */
    protected int status_msg;
    protected int sys;
    protected String message = "";
    protected int superMsgType;
    protected String templateId = "";

    /**
     * message is put in as a string value, not a nested object, which is why XNDbHelper.saveMsg
     * parses it a second time to read sendstatus. The key templateId is the one saveMsg reads for
     * its templateid column.
     */
    public String getMsg4DB() {
        try {
            JSONObject jo = new JSONObject();
            jo.put("converid", converid);
            jo.put("messageid", messageid);
            jo.put("createat", createat);
            jo.put("msgtype", msgtype);
            jo.put("status_msg", status_msg);
            jo.put("sys", sys);
            jo.put("message", message);
            jo.put("superMsgType", superMsgType);
            jo.put("templateId", templateId);
            return jo.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // An empty result makes saveMsg's JSON parse fail, so that message is not stored.
            return "";
        }
    }
}
