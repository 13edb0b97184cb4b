/*
 * Plain holder for one message-center entry, with public fields and no checks; it can be filled
 * field by field after the empty constructor or all at once.
 */
package unnamed;

/**
 * 消息中心的一条系统通知或官方消息，按列存进 msg_center 表（sid、tms、type、pic_url、content、tail、
 * web_url、info）。type 1 时点击打开 webUrl。
 */
public class CenterMsgInfo {
    public long serverId;
    public long timestamp;
    public int type;
    /**
     * 图片地址；官方消息在这里存 MessageManager 给的标记，用来和系统消息分开。
     */
    public String picUrl;
    public String content;
    public String tail;
    public String webUrl;
    /**
     * 附加 JSON，如举报消息的两个房间号。
     */
    public String info;
    /**
     * 显示用的时间文字，读出时由 timestamp 生成。
     */
    public String timeText;

    public CenterMsgInfo() {
    }

    /**
     * Arguments follow the table's column order; timeText is the one field left unset here and
     * stays null until a reader fills it.
     */
    public CenterMsgInfo(long serverId, long timestamp, int type, String picUrl, String content, String tail,
                         String webUrl, String info) {
        this.serverId = serverId;
        this.timestamp = timestamp;
        this.type = type;
        this.picUrl = picUrl;
        this.content = content;
        this.tail = tail;
        this.webUrl = webUrl;
        this.info = info;
    }

    @Override
    public String toString() {
        // Debug text shows only sid, tms, type and content; picUrl, tail, webUrl and info are left
        // out.
        return "CenterMsgInfo{sid=" + serverId + ", tms=" + timestamp + ", type=" + type + ", content=" + content + "}";
    }
}
