/*
 * Runs a one-to-one video call screen on top of the shared VideoChatProxy. On create it binds the
 * two video containers and two button bars, then registers itself as the proxy's status listener
 * and, in order, sets up local video, joins the channel named by the conversation id extra and
 * sets up remote video. Proxy callbacks rebuild, clear or hide the remote view on the UI thread. A
 * tap on the small window swaps the feeds between containers, and touches on the big window show
 * the button bars, which one delayed runnable hides again. Ending the call and pressing back both
 * leave the channel, destroy the proxy and finish.
 */
package cn.xiaoneng.chatvideo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.xiaoneng.base.NBaseActivity;
import cn.xiaoneng.videochat.IChatVideoStatusChangeListener;
import cn.xiaoneng.videochat.VideoChatProxy;

import com.xiaoneng.xnchatui.R;

public class ChatVideoActivity extends NBaseActivity implements View.OnClickListener, View.OnTouchListener,
        IChatVideoStatusChangeListener {
    /**
     * Intent extra key written by startActivity and read in initData; both must use the same
     * string or the conversation id arrives as null.
     */
    private static final String KEY_CONVER_ID = "KEY_CONVER_ID";
    private FrameLayout localContainer;
    private FrameLayout remoteContainer;
    private View bottomParent;
    private VideoChatProxy instance;
    private View bottomParent2;


    /**
     * No FLAG_ACTIVITY_NEW_TASK is set, so on Android the context passed here should be an
     * Activity.
     */
    public static void startActivity(Context context, String conversationId) {
        Intent intent = new Intent(context, ChatVideoActivity.class);
        intent.putExtra(KEY_CONVER_ID, conversationId);
        context.startActivity(intent);
    }

    @Override
    public int initLayout() {
        return R.layout.nt_activity_chat_video;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before initData, because initData hands localContainer and
        // remoteContainer to the proxy.
        initView();
        initData();
    }

    private void initView() {
        remoteContainer = (FrameLayout) findViewById(R.id.remote_video_view_container);
        localContainer = (FrameLayout) findViewById(R.id.local_video_view_container);
        bottomParent = findViewById(R.id.ll_bottom_parent);
        bottomParent2 = findViewById(R.id.ll_bottom_parent2);
        localContainer = (FrameLayout) findViewById(R.id.local_video_view_container);
        // 点击小窗口切换大小窗口
        localContainer.setOnClickListener(this);
        // 点击空白显示隐藏按钮
        remoteContainer.setOnTouchListener(this);
        // Starts the first hide timer, so the button bars disappear 5000 ms after the screen opens
        // unless the big window is touched.
        hideBottomButton();
    }

    private void initData() {
        // A missing extra gives a null converId, which is passed unchanged to joinChannel.
        String converId = getIntent().getStringExtra(ChatVideoActivity.KEY_CONVER_ID);
        instance = VideoChatProxy.getInstance();
        instance.init(this.getApplicationContext(), this);
        // Step 1, set up local video when first join call
        instance.setupLocalVideo(this, localContainer);
        // Step 2, join channel and start interaction
        instance.joinChannel(converId);
        // Step 3, set up remote video when a remote user is in the Video Call
        instance.setupRemoteVideo(getBaseContext(), remoteContainer);
    }

    // --------------------按钮--------------------

    /**
     * 关闭视频显示
     *
     * @param view
     */
    public void onLocalVideoMuteClicked(View view) {
        // The selected state is the mute flag: after the toggle, selected means the local video
        // stream is muted, and the drawable is picked from the same flag.
        TextView textView = (TextView) view;
        if (textView.isSelected()) {
            textView.setSelected(false);
        } else {
            textView.setSelected(true);
        }
        VideoChatProxy.getInstance().muteLocalVideoStream(textView.isSelected());
        textView.setText(getString(R.string.xn_video_open_camera));
        textView.setCompoundDrawablesWithIntrinsicBounds(0, textView.isSelected() ? R.drawable.nt_video_chat_video_open :
                R.drawable.nt_video_chat_video_close, 0, 0);
    }

    /**
     * 关闭音频聊天
     *
     * @param view
     */
    public void onLocalAudioMuteClicked(View view) {
        // Same toggle as the video button: selected means local audio capture is muted, and the
        // label and icon follow that flag.
        TextView textView = (TextView) view;
        if (textView.isSelected()) {
            textView.setSelected(false);
        } else {
            textView.setSelected(true);
        }
        // 关闭当前的音频采集
        instance.muteLocalAudioStream(textView.isSelected());
        textView.setText(getString(textView.isSelected() ? R.string.xn_video_close_voice : R.string.xn_video_open_voice));
        textView.setCompoundDrawablesWithIntrinsicBounds(0, textView.isSelected() ? R.drawable.nt_video_chat_voice_open :
                R.drawable.nt_video_chat_voice_close, 0, 0);
    }

    /**
     * 切换前后摄像头
     *
     * @param view
     */
    public void onSwitchCameraClicked(View view) {
        instance.switchCamera();
    }

    /**
     * 离开频道
     *
     * @param view
     */
    public void onEncCallClicked(View view) {
        // 离开频道
        instance.levelChannel();
        // Destroy comes after leaving the channel, so the proxy is torn down only once the channel
        // is left.
        instance.destroy();
        finish();
    }

    public void onBackClicked(View view) {
        // Leaves the channel and destroys the proxy before finishing, as onEncCallClicked does.
        instance.levelChannel();
        instance.destroy();
        finish();
    }

    @Override
    public void onBackPressed() {
        // The system back key goes through onBackClicked so it also leaves the channel; the null
        // view is never read there.
        onBackClicked(null);
    }


    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The remote view is built again once the first remote frame is decoded, because
                // the setup in initData may run before any remote user has joined.
                instance.setupRemoteVideo(getBaseContext(), remoteContainer);
            }
        });
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                remoteContainer.removeAllViews();
            }
        });
    }

    @Override
    public void onUserMuteVideo(final int uid, final boolean muted) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FrameLayout container = remoteContainer;
                // Only the first child is examined; an empty container means no remote view exists
                // yet, so one is built instead of toggled.
                SurfaceView surfaceView = (SurfaceView) container.getChildAt(0);
                if (surfaceView == null) {
                    instance.setupRemoteVideo(getBaseContext(), remoteContainer);
                } else {
                    Object tag = surfaceView.getTag();
                    // The tag must equal the callback's uid, so a mute from another user leaves
                    // this view alone; e.g. tag 42 with uid 42 and muted true sets it to GONE.
                    if (tag != null && (Integer) tag == uid) {
                        surfaceView.setVisibility(muted ? View.GONE : View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        try {
            // 切换大小屏
            if (v.getId() == R.id.local_video_view_container && remoteContainer.getChildCount() > 0) {
                SurfaceView surfaceView = (SurfaceView) remoteContainer.getChildAt(0);
                // The tag is read before both containers are cleared; an untagged view sends
                // remote video back to the big container and local to the small one, while a
                // tagged view puts local video big and remote small.
                Object tag = surfaceView.getTag();
                remoteContainer.removeAllViews();
                localContainer.removeAllViews();
                // 如果是本地显示的是远端的
                if (tag == null) {
                    instance.setupRemoteVideo(this, remoteContainer);
                    instance.setupLocalVideo(this, localContainer);
                } else {
                    instance.setupLocalVideo(this, remoteContainer);
                    instance.setupRemoteVideo(this, localContainer);
                }
            }
        } catch (Exception e) {
            // Any exception thrown while swapping is printed and swallowed, so the tap does not
            // crash the screen.
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press shows both bars; the release restarts the hide timer rather than hiding
                // them at once.
                bottomParent.setVisibility(View.VISIBLE);
                bottomParent2.setVisibility(View.VISIBLE);
                break;
            case MotionEvent.ACTION_UP:
                hideBottomButton();
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * 隐藏底部按钮
     */
    private void hideBottomButton() {
        // Each call removes the pending hide and posts it again, so controls stay for a full 5000 ms.
        bottomParent.removeCallbacks(hideRunnable);
        bottomParent.postDelayed(hideRunnable, 5000);

    }

    /**
     * One final instance is shared, so removeCallbacks in hideBottomButton can find and cancel the
     * pending post of this same runnable.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            bottomParent.setVisibility(View.GONE);
            bottomParent2.setVisibility(View.GONE);
        }
    };
}
