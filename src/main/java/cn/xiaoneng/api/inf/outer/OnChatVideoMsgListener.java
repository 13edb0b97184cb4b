/*
 * Receives the chat window's video-chat events from NSDKMsgUtils.
 */
package cn.xiaoneng.api.inf.outer;

/**
 * 视频聊天的通知：客服发起、接通结果（reason 1 接通）、对方离开。
 */
public interface OnChatVideoMsgListener {
    void onChatVideoResult(int reason, String message);

    void onUserLeave(String uid);

    void onStartChatVideo();
}
