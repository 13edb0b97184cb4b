/*
 * Callbacks for a remote user's first decoded video frame, going offline, and muting or unmuting
 * video.
 */
package cn.xiaoneng.videochat;

/**
 * 视频通话的状态（VideoChatProxy 在通话线程上回调）
 */
public interface IChatVideoStatusChangeListener {
    void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed);

    void onUserOffline(int uid, int reason);

    void onUserMuteVideo(int uid, boolean muted);
}
