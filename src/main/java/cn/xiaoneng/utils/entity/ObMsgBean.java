package cn.xiaoneng.utils.entity;

/**
 * ObserverTools 的通道：聊天列表（发送结果 1000 成功 / 1001 失败）与视频聊天接通。
 */
public class ObMsgBean {
    public static final int CHAT_ADAPTER = 1;
    public static final int CHAT_VIDEO = 2;
}
