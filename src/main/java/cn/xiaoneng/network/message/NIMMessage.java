/*
 * Mutable holder for one IM-layer message: code fills it through setters and reads it back through
 * getters, and no method validates, converts or copies a value.
 */
package cn.xiaoneng.network.message;

/**
 * IM 层的一条消息。type：0 握手、1 心跳、2 断开、5 指令（回执，targetid 为被确认的消息 id）、
 * 6 文档（业务消息，正文在 contentString）；subType 为指令或文档自身的类型。
 * expire 记录发送时间，用于判断重发与超时。
 */
public class NIMMessage {

    private int type;
    private int subType;
    /**
     * The four string fields start as empty strings, so a fresh message returns "" rather than
     * null until a setter is handed null.
     */
    private String messageid = "";
    private String targetid = "";
    private String content = "";
    private String contentString = "";
    /**
     * Both long fields stay 0 until a setter runs.
     */
    private long versionid;
    private long expire;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public String getMessageid() {
        return messageid;
    }

    public void setMessageid(String messageid) {
        this.messageid = messageid;
    }

    public String getTargetid() {
        return targetid;
    }

    public void setTargetid(String targetid) {
        this.targetid = targetid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContentString() {
        return contentString;
    }

    public void setContentString(String contentString) {
        this.contentString = contentString;
    }

    public long getVersionid() {
        return versionid;
    }

    public void setVersionid(long versionid) {
        this.versionid = versionid;
    }

    public long getExpire() {
        return expire;
    }

    public void setExpire(long expire) {
        this.expire = expire;
    }

    @Override
    public String toString() {
        // Debug text lists every field except expire, so two messages that differ only in send
        // time print the same.
        return "NIMMessage [type=" + type + ", subType=" + subType + ", messageid=" + messageid
                + ", targetid=" + targetid + ", content=" + content + ", contentString=" + contentString
                + ", versionid=" + versionid + "]";
    }
}
