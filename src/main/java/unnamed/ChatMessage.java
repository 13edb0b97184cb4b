/*
 * Holds one chat message: who sent it, its type, send state, text, picture, voice length, extra
 * info, and the display time computed from its timestamp. The full constructor gives each new
 * instance a local msgId from nextMsgId, while the no-argument constructor leaves every field at
 * its default. buildContentJson wraps text and a type code in a small JSON string, and toString
 * prints the fields for logging.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 聊天消息实体类
 */
public class ChatMessage
{
    public long    userId;          // 用户ID
    public long    msgId;           // 消息ID
    public long    serverId;        // 服务器端消息ID
    public long    timestamp;       // 消息发送时间
    public int     type;            // 消息数据类型
    public int     state;           // 消息发送状态
    public boolean isFromMe;        // 是否来自于己方消息
    public String  content;         // 消息内容
    public String  picUrl;          // 消息图片
    public String  prompt;          // 交互提示文案
    public String  info;            // 附加信息
    public String  webUrl;          // 网页页面链接
    public int     voiceSeconds;    // 语音消息时长
    public boolean forceShowTime;   // 强制显示发送时间
    public String  timeText;        // 消息发送时间文本

    /**
     * The last id handed out, shared by every thread that creates messages.
     */
    private static final AtomicLong sLastMsgId = new AtomicLong();

    /**
     * Compare-and-set loop: if another thread claimed an id in between, it reads again and
     * retries. Ids rise strictly. For example, two calls in the same millisecond 1000 return 1000
     * and 1001, and a clock that steps back still yields last plus one.
     */
    private static long nextMsgId()
    {
        long now = System.currentTimeMillis();
        while (true)
        {
            long last = sLastMsgId.get();
            long next = Math.max(now, last + 1);
            if (sLastMsgId.compareAndSet(last, next))
            {
                return next;
            }
        }
    }

    public ChatMessage()
    {
    }

    public ChatMessage(long userId, long serverId, long timestamp, int type, int state, boolean isFromMe,
                       String content, String picUrl, String webUrl, int voiceTime, String prompt, String info)
    {
        this.userId = userId;
        // The id comes from the clock, bumped past the last id handed out so each message gets its own.
        this.msgId = nextMsgId();
        this.serverId = serverId;
        this.timestamp = timestamp;
        this.type = type;
        this.state = state;
        this.isFromMe = isFromMe;
        this.content = content;
        this.picUrl = picUrl;
        this.webUrl = webUrl;
        this.voiceSeconds = voiceTime;
        this.prompt = prompt;
        this.info = info;
        // timeText is computed only here, so a later change to timestamp does not update it.
        this.timeText = TimeUtils.formatSmartTime(timestamp);
    }

    /* 构建文字消息内容 */
    public static String buildContentJson(String content, int type)
    {
        // Empty or null content gives an empty string rather than JSON. For example, content hi
        // with type 1 gives {"content":"hi","type":1}.
        String json = "";
        if (!TextUtils.isEmpty(content))
        {
            JSONObject jsonObject = new JSONObject();
            try
            {
                jsonObject.put("content", content);
                jsonObject.put("type", type);
                json = jsonObject.toString();
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        return json;
    }

    @Override
    public String toString()
    {
        // forceShowTime and timeText are not included.
        return "ChatMsg{" +
                "uid=" + userId +
                ", cmId=" + msgId +
                ", sid=" + serverId +
                ", tms=" + timestamp +
                ", type=" + type +
                ", state=" + state +
                ", isFromMe=" + isFromMe +
                ", content='" + content + '\'' +
                ", picUrl='" + picUrl + '\'' +
                ", webUrl='" + webUrl + '\'' +
                ", voiceTime=" + voiceSeconds +
                ", prompt=" + prompt +
                ", info='" + info + '\'' +
                '}';
    }
}
