/*
 * Static facade over the room audio layer. It records room state, forwards mic, call-in, call-out
 * and push requests to LiveAudioManager when sdkType is 1, and turns that layer's callbacks into
 * LiveRoomListener calls. init must run first to store the handler and listener. enterRoom and
 * reconnect then drive joins, and onRoomFailed retries failures that carry an empty message up to
 * maxRetries before reporting. A first entry reports through onMuteResult and a reconnect through
 * onBanResult; exitRoom clears the handler and listener so later callbacks are dropped.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.qk.butterfly.view.activity.MyActivity;

import java.util.List;

public class LiveSdk {
    public static boolean isMuted;
    /**
     * Gate for startPush and stopPush; callers set it, since this class never does.
     */
    public static boolean isPushing;
    public static boolean isAnchor;
    public static boolean isSelf;
    public static List<String> userIds;

    private static final String TAG = "aff";
    /**
     * Only the value 1 routes calls to LiveAudioManager. With any other value most methods do
     * nothing, checkPermission returns true, the mic methods return false and getUserVolume
     * returns 0.
     */
    public static int sdkType = 1; //默认 声网
    private static Handler handler;
    private static LiveRoomListener listener;
    /**
     * Retry state shared by enterRoom, reconnect and onRoomFailed; isReconnecting decides which
     * listener method receives entry results.
     */
    private static int retryCount;
    private static int maxRetries;
    private static boolean isReconnecting;

    public static boolean checkPermission(Activity activity) {
        Logger.log(TAG, "checkPermission");
        if (sdkType == 1) {
            return LiveAudioManager.checkPermissions(activity);
        } else {
            return true;
        }
    }

    /**
     * 初始化 SDK
     *
     * @param activity
     * @param callback
     * @param uid
     */
    public static void init(MyActivity activity, LiveRoomListener callback, long uid) {
        Logger.log(TAG, "init : uid " + uid);
        System.out.println("=========声网开始初始化SDK时间");

        // The activity's handler is kept for posting failure handling; exitRoom releases it.
        handler = activity.handler;
        isAnchor = false;
        // isSelf is true when uid matches the logged-in user's id.
        isSelf = uid == UserSession.getUid();
        listener = callback;
        if (sdkType == 1) {
            LiveAudioManager.init(activity.getApplicationContext(), new SdkCallback() {
                @Override
                public void onStatus(boolean mute) {
                    if (listener != null) listener.onKickResult(mute, null);
                }

                @Override
                public void onEnterResult(boolean success, String msg) {
                    // Results are dropped once exitRoom has set the listener or handler to null.
                    if (listener != null && handler != null) {
                        if (isReconnecting) {//重连
                            if (success) {
                                listener.onBanResult(true, msg);
                            } else {
                                // Failures are posted to the handler instead of handled inline, so
                                // retries and reporting run on that handler's thread.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        onRoomFailed(msg);
                                    }
                                });
                            }
                        } else {
                            if (success) {
                                listener.onMuteResult(true, msg);
                            } else {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        onRoomFailed(msg);
                                    }
                                });
                            }
                        }
                    }
                    System.out.println("=========声网进入直播间时间");
                }

                @Override
                public void onCallInResult(boolean success, String id) {
                    if (listener != null) listener.onSpeakResult(success, id);
                }

                @Override
                public void onCallOutResult(boolean success, String id) {
                    if (listener != null) listener.onTitleResult(success, id);
                }
            });
        }
    }

    public static void doAnchor(boolean isA) {
        Logger.log(TAG, "doAnchor : " + isA);
        // true calls in the logged-in user and false calls them out.
        isAnchor = isA;
        if (isAnchor) {
            callIn(UserSession.getUid());
        } else {
            callOut(UserSession.getUid());
        }
    }

    public static void enterRoom(int retryTimes) {
        Logger.log(TAG, "enterRoom");
        // A fresh join resets the retry count and selects first-entry reporting before the first
        // attempt.
        maxRetries = retryTimes;
        retryCount = 0;
        isReconnecting = false;
        joinRoom();
    }

    private static void joinRoom() {
        if (sdkType == 1) {
            //声网
            LiveAudioManager.enterRoom();
        }
    }

    private static void onRoomFailed(String msg) {
        // Only failures with an empty message are retried; a non-empty message is reported at
        // once. For example, enterRoom(2) with repeated empty-message failures joins three times
        // in all, then calls onMuteResult(false, msg).
        if (TextUtils.isEmpty(msg) && (retryCount < maxRetries)) {
            retryCount++;
            Logger.log(TAG, "reconnectRoom : " + retryCount);
            joinRoom();
        } else if (listener != null) {
            // The flag set by enterRoom or reconnect picks the listener method for the final
            // failure.
            if (isReconnecting) {
                listener.onBanResult(false, msg);
            } else {
                listener.onMuteResult(false, msg);
            }
        }
    }

    /**
     * 重连房间
     */
    public static void reconnect() {
        Logger.log(TAG, "reconnect");
        retryCount = 0;
        isReconnecting = true;
        if (sdkType == 1) {
            //声网：重连两次
            maxRetries = 2;
            // Passing null makes the first join count as retry 1, so a reconnect makes at most two
            // join attempts before onBanResult(false, msg). With any other sdkType, reconnect only
            // sets the flags.
            onRoomFailed(null);
        }
    }

    public static int getUserVolume(long uid) {
        if (sdkType == 1) {
            // The uid is narrowed to int, so ids outside the int range wrap.
            return LiveAudioManager.isUserSpeaking((int) uid);
        }
        return 0;
    }

    /**
     * 打开 自己的 麦
     */
    public static boolean openMic() {
        Logger.log(TAG, "openMic");
        if (sdkType == 1) {
            //声网
            return LiveAudioManager.openMic();
        }
        return false;
    }

    /**
     * 关闭 自己的 麦
     */
    public static boolean closeMic() {
        Logger.log(TAG, "closeMic");
        if (sdkType == 1) {
            //声网：
            return LiveAudioManager.closeMic();
        }
        return false;
    }

    /**
     * 打开 用户 的 麦
     */
    public static void callIn(long userId) {
        Logger.log(TAG, "callIn");
        if (sdkType == 1) {
            //声网：
            LiveAudioManager.callIn(userId);
        }
    }

    /**
     * 关闭 用户 的 麦
     */
    public static void callOut(long userId) {
        Logger.log(TAG, "callOut");
        if (sdkType == 1) {
            //声网：
            LiveAudioManager.callOut(userId);
        }
    }

    /**
     * 开始向流派推流
     */
    public static void startPush() {
        // Nothing is pushed unless isPushing was set beforehand.
        if (!isPushing) {
            Logger.log(TAG, "push off");
            return;
        }
        Logger.log(TAG, "startPush");
        if (sdkType == 1) {
            //声网：开始推流
            LiveAudioManager.startPushStreams();
        }
    }

    /**
     * 停止向流派推流
     */
    public static void stopPush() {
        // Returns silently when pushing was never enabled.
        if (!isPushing) return;
        Logger.log(TAG, "stopPush");
        if (sdkType == 1) {
            //声网：停止推流
            LiveAudioManager.stopPush();
        }
    }

    /**
     * 断开连接，离开房间
     */
    public static void exitRoom() {
        Logger.log(TAG, "exitRoom");
        // Listener and handler are cleared before leaving, so results that arrive during or after
        // the exit are ignored.
        listener = null;
        isReconnecting = false;
        handler = null;
        // Exceptions from leaving are printed, not thrown, so callers continue with their own
        // teardown.
        try {
            if (sdkType == 1) {
                //声网：退出房间
                LiveAudioManager.exitRoom();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void destroy() {
        // Unlike exitRoom, this clears none of the stored listener, handler or retry state.
        Logger.log(TAG, "destory");
        if (sdkType == 1) {
            //声网：销毁
            LiveAudioManager.destroy();
        }
    }
}
