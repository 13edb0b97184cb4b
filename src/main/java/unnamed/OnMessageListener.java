package unnamed;

/**
 * 直播间/广场推送消息的监听：MessageManager 把解析好的房间消息（type 1012 的广场消息等）交给
 * liveListener / squareListener。
 */
public interface OnMessageListener {
    void onMessage(ChatMessage2 info);
}
