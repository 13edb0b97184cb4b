/*
 * Stand-in for the customer-service SDK's video-call proxy, which wraps an outside real-time
 * video engine (camera capture, encoding, the media channel). That engine is a device and
 * renderer and is not rebuilt: this plain stand-in keeps the call state the screens read
 * (joined channel, mute flags, camera side) and puts a SurfaceView for the local preview into
 * the given container. No remote user ever joins, so no remote video is shown.
 */
package cn.xiaoneng.videochat;

import android.content.Context;
import android.view.SurfaceView;
import android.widget.FrameLayout;

public class VideoChatProxy {

    private static VideoChatProxy instance;

    private IChatVideoStatusChangeListener listener;
    private String channel;
    private boolean localVideoMuted;
    private boolean localAudioMuted;
    private boolean frontCamera = true;

    private VideoChatProxy() {
    }

    public static synchronized VideoChatProxy getInstance() {
        if (instance == null) {
            instance = new VideoChatProxy();
        }
        return instance;
    }

    public void init(Context context, IChatVideoStatusChangeListener listener) {
        this.listener = listener;
    }

    /** 通话进行中（已进入频道） */
    public boolean isStarting() {
        return channel != null;
    }

    /** 本地预览：tag 为 null 的 SurfaceView */
    public void setupLocalVideo(Context context, FrameLayout container) {
        SurfaceView surfaceView = new SurfaceView(context);
        surfaceView.setTag(null);
        container.removeAllViews();
        container.addView(surfaceView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /** 远端画面：没有远端用户，容器保持为空 */
    public void setupRemoteVideo(Context context, FrameLayout container) {
    }

    public void joinChannel(String channelName) {
        channel = channelName == null ? "" : channelName;
    }

    public void levelChannel() {
        channel = null;
    }

    public void muteLocalVideoStream(boolean muted) {
        localVideoMuted = muted;
    }

    public void muteLocalAudioStream(boolean muted) {
        localAudioMuted = muted;
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    public void destroy() {
        channel = null;
        listener = null;
    }
}
