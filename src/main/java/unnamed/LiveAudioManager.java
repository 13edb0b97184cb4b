/*
 * Runs a live audio room on one process-wide Agora RTC engine, held entirely in static state. init
 * creates the engine once and installs the event handler, enterRoom joins as audience, callIn and
 * callOut switch role, and exitRoom leaves the channel. The transcoding user list and its config
 * are shared between engine callbacks and caller-facing methods, and each change to the list is
 * followed by setUsers and setLiveTranscoding so the pushed mix tracks who is on mic. Background
 * music uses the engine's audio mixing, with MusicState holding the playlist position, and volume
 * callbacks stamp the per-user times that isUserSpeaking reads. init must succeed before
 * enterRoom, which uses rtcEngine without a null check.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import com.qk.butterfly.R;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.live.LiveTranscoding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveAudioManager {
    private static Context appContext;
    private static RtcEngine rtcEngine;
    public static String appId;
    public static String channelKey;
    public static String channelName;
    /**
     * Zero or a negative value makes enterRoom fall back to the standard stereo music profile.
     */
    public static int audioProfile;

    private static SdkCallback callback;
    /**
     * Created lazily by getTranscodingConfig; while it is null, the join and leave callbacks and
     * callIn/callOut skip updating the mix.
     */
    private static LiveTranscoding transcodingConfig;

    /**
     * Set only when enterRoom hands its result to a callback; exitRoom calls leaveChannel only
     * while it is true.
     */
    private static boolean inRoom;   // 是否在房间内
    public static int uid;
    /**
     * Once true, later init calls skip engine creation and only reset music state and the
     * callback.
     */
    private static boolean engineReady;     // 引擎是否就绪

    /**
     * Maps a uid to the last time, in milliseconds, that the engine reported nonzero volume for
     * it.
     */
    private static Map<Integer, Long> volumeTimes;
    /**
     * URLs added by startPushStreams, without duplicates, that stopPush later removes; enterRoom
     * clears it.
     */
    public static List<String> pushUrls;
    /**
     * addUser does not check for an existing uid, so duplicates can appear; removeUser drops every
     * entry for a uid.
     */
    public static ArrayList<LiveTranscoding.TranscodingUser> transcodingUsers;

    /**
     * When set, it replaces the built-in repeat or next-track handling at the end of a track; init
     * clears it.
     */
    public static MixingFinishedListener mixingListener;   // 播放完成回调

    /**
     * On API 23 and above, collects each of the five permissions not yet granted and requests them
     * in one call with request code 7, returning false so the caller waits for the result. It
     * returns true when all are granted or on older releases.
     */
    public static boolean checkPermissions(Activity activity) {
        if (Build.VERSION.SDK_INT >= 23) {
            List<String> permissions = new ArrayList<>();

            if (activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }

            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }
            if (activity.checkSelfPermission(Manifest.permission.WAKE_LOCK)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WAKE_LOCK);
            }
            if (activity.checkSelfPermission(Manifest.permission.MODIFY_AUDIO_SETTINGS)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.MODIFY_AUDIO_SETTINGS);
            }

            if (permissions.size() > 0) {
                activity.requestPermissions(permissions.toArray(new String[permissions.size()]), 7);
                return false;
            }
        }
        return true;
    }

    /**
     * Engine calls return 0 on success; any other value is treated as an error code.
     */
    private static boolean isSuccess(int value) {
        return value == 0;
    }

    private static void logResult(String tag, int value) {
        // For example, logResult("openMic", -7) logs "openMic : error-7".
        Logger.log("LiveAgora", tag + " : " + (isSuccess(value) ? "success" : ("error" + value)));
    }

    /**
     * Synchronized so two callers cannot both create the engine. Music state is reset on every
     * call, even when the engine already exists, and a null sdkCallback keeps the callback stored
     * earlier. The final onStatus reports engineReady, so a failed creation is reported as false.
     */
    public static synchronized void init(Context context, SdkCallback sdkCallback) {
        Logger.log("LiveAgora", "init start");
        // 一些状态
        MusicState.isRepeat = false;
        // With currentMusic null, playNextMusic and playPrevMusic do nothing until a track is set.
        MusicState.currentIndex = -10;
        MusicState.currentMusic = null;
        MusicState.volume = 20;
        MusicState.isPlaying = false;
        MusicState.playlist = null;
        mixingListener = null;

        appContext = context.getApplicationContext();
        transcodingUsers = new ArrayList<>(1);
        if (sdkCallback != null) {
            LiveAudioManager.callback = sdkCallback;
        }

        if (engineReady) {
            Logger.log("LiveAgora", "init angin");

        } else {
            try {
                // The app ID is chosen by debug mode only when nothing was assigned before init.
                if (TextUtils.isEmpty(appId)) {
                    appId = ApiClient.debugMode ? "YOUR_AGORA_APP_ID_DEBUG" : "YOUR_AGORA_APP_ID_RELEASE";
                }

                Logger.log("LiveAgora", "init start appId " + appId);
                rtcEngine = RtcEngine.create(appContext, appId, new IRtcEngineEventHandler() {
                    @Override
                    public void onConnectionLost() {
                        Logger.log("LiveAgora", "onConnectionLost");    // 连接丢失
                    }

                    @Override
                    public void onConnectionInterrupted() {
                        Logger.log("LiveAgora", "onConnectionInterrupted"); // 连接中断
                    }

                    @Override
                    public void onConnectionBanned() {
                        Logger.log("LiveAgora", "onConnectionBanned");  // 连接被禁止
                    }

                    @Override
                    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
                        Logger.log("LiveAgora", "===onJoinChannelSuccess 加入频道回调: " + uid + " " + elapsed);
                        // Adds the local uid to transcodingUsers but does not resend the config;
                        // the next startPushStreams or membership change sends it.
                        addUser(uid);
                    }

                    @Override
                    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
                        Logger.log("LiveAgora", "onRejoinChannelSuccess : " + uid + " " + elapsed);
                    }

                    @Override
                    public void onWarning(int warn) {
                        Logger.log("LiveAgora", "onWarning : " + warn);
                    }

                    @Override
                    public void onError(int err) {
                        Logger.log("LiveAgora", "onError : " + err);
                    }

                    @Override
                    public void onLeaveChannel(RtcStats stats) {
                        Logger.log("LiveAgora", "onLeaveChannel : " + stats.users);
                    }

                    @Override
                    public void onUserJoined(int uid, int elapsed) {
                        Logger.log("LiveAgora", "====onUserJoined 远端用户/主播加入当前频道回调: " + uid + " " + elapsed);
                        // Remote joiners enter the mix only after a transcoding config exists,
                        // that is, after getTranscodingConfig has run.
                        if (transcodingConfig != null) {
                            addUser(uid);
                            transcodingConfig.setUsers(transcodingUsers);
                            rtcEngine.setLiveTranscoding(transcodingConfig);
                        }
                    }

                    @Override
                    public void onUserOffline(int uid, int reason) {
                        Logger.log("LiveAgora", "====onUserOffline 远端用户/主播离开当前频道回调: " + uid + " " + reason);
                        if (transcodingConfig != null) {
                            removeUser(uid);
                            transcodingConfig.setUsers(transcodingUsers);
                            rtcEngine.setLiveTranscoding(transcodingConfig);
                        }
                    }

                    @Override
                    public void onUserMuteAudio(int uid, boolean muted) {
                        Logger.log("LiveAgora", "onUserMuteAudio : " + uid + " " + muted);
                    }

                    @Override
                    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
                        // Stamps are kept only while both the callback and the map exist, which is
                        // between enterRoom and exitRoom. An entry with uid 0 is stored under the
                        // static uid field, so isUserSpeaking can be queried with the real local
                        // id.
                        if (speakers == null) return;
                        if (callback != null && volumeTimes != null) {
                            for (AudioVolumeInfo info : speakers) {
                                if (info == null) continue;
                                if (info.volume > 0) volumeTimes.put(info.uid == 0 ? uid : info.uid, System.currentTimeMillis());
                            }
                        }
                    }

                    @Override
                    public void onActiveSpeaker(int uid) {
                        Logger.log("LiveAgora", "onActiveSpeaker : " + uid);
                    }

                    @Override
                    public void onClientRoleChanged(int oldRole, int newRole) {
                        Logger.log("LiveAgora", "onClientRoleChanged : " + oldRole + " " + newRole);
                    }

                    @Override
                    public void onStreamPublished(String url, int error) {
                        super.onStreamPublished(url, error);
                        Logger.log("LiveAgora", "onStreamPublished : " + url + " " + error);
                    }

                    @Override
                    public void onStreamUnpublished(String url) {
                        Logger.log("LiveAgora", "onStreamUnpublished : " + url);
                    }

                    @Override
                    public void onAudioMixingFinished() {
                        System.out.println("======播放结束");
                        // With a listener set, the listener decides in both cases; otherwise
                        // repeat mode restarts the current track and normal mode advances with
                        // wraparound.
                        if (MusicState.isRepeat) {
                            if(mixingListener != null){
                                mixingListener.onFinished();
                            }else{
                                startMixing(MusicState.currentMusic.getUrl());
                            }

                        } else {
                            if(mixingListener != null){
                                mixingListener.onFinished();
                            }else{
                                playNextMusic();
                            }

                        }
                    }
                });
                rtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);   // 直播模式
                // Volume is reported every 300 ms with smoothing 3, so isUserSpeaking's 500 ms
                // window always spans at least one report.
                rtcEngine.enableAudioVolumeIndication(300, 3);

                // Set only after creation and setup both succeed; on an exception the engine is
                // dropped and a later init tries again.
                engineReady = true;
            } catch (Exception e) {
                e.printStackTrace();
                rtcEngine = null;
            }

            Logger.log("LiveAgora", "init end");
        }

        if (callback != null) callback.onStatus(engineReady);
    }

    /**
     * 启动推流
     */
    public static void startPushStreams() {
        // Does nothing unless LiveSdk.userIds has entries. Each entry is published as a stream URL
        // with transcoding enabled, so the config is set on the engine first.
        if (rtcEngine == null) return;
        if (LiveSdk.userIds != null && LiveSdk.userIds.size() > 0) {
            if (pushUrls == null) pushUrls = new ArrayList<>();

            // Creates the config on first use; from then on the join and leave callbacks keep the
            // mix updated.
            getTranscodingConfig();
            transcodingConfig.setUsers(transcodingUsers);
            rtcEngine.setLiveTranscoding(transcodingConfig);

            for (String s : LiveSdk.userIds) {
                int code = rtcEngine.addPublishStreamUrl(s, true);
                logResult("startPush addPublishStreamUrl " + s + " ", code);
                // De-duplicated so that stopPush removes each URL once, even if pushing was
                // started twice.
                if (!pushUrls.contains(s)) {
                    pushUrls.add(s);
                }
            }
        }
    }

    /**
     * Joins as audience; the role becomes broadcaster only through callIn.
     */
    public static void enterRoom() {
        Logger.log("LiveAgora", "enterRoom start");
        rtcEngine.setClientRole(Constants.CLIENT_ROLE_AUDIENCE);
        rtcEngine.setAudioProfile(audioProfile > 0 ? audioProfile : Constants.AUDIO_PROFILE_MUSIC_STANDARD_STEREO, Constants.AUDIO_SCENARIO_GAME_STREAMING);
        rtcEngine.setParameters("{\"che.audio.specify.codec\":\"HEAAC_2ch\"}");
        // Resets speaking stamps and recorded push URLs so entries from a previous room do not
        // carry over.
        if (volumeTimes == null) {
            volumeTimes = new HashMap<>();
        } else {
            volumeTimes.clear();
        }
        if (pushUrls != null) {
            pushUrls.clear();
        }

        if (ApiClient.debugMode) rtcEngine.setParameters("{\"che.audio.start_debug_recording\":\"noname\"}"); //开启SDK录制音频功能
        rtcEngine.setLogFile(appContext.getFilesDir().getAbsolutePath() + "/agora-rtc.log");
        rtcEngine.setLogFilter(ApiClient.debugMode ? Constants.LOG_FILTER_DEBUG : Constants.LOG_FILTER_INFO);
        // joinChannel returns at once; the completed join arrives later through
        // onJoinChannelSuccess.
        int code = rtcEngine.joinChannel(channelKey, channelName, "", uid);
        Logger.log("LiveAgora", "joinChannel : " + channelName + " " + uid);
        logResult("enterRoom", code);

        // With no callback, for example after exitRoom has cleared it, the join is undone at once
        // and inRoom stays false.
        if (callback != null) {
            inRoom = true;
            callback.onEnterResult(isSuccess(code), null);
        } else {
            rtcEngine.leaveChannel();
        }
    }

    /**
     * 开始音乐混合
     */
    public static void startMixing(String filePath) {
        if (rtcEngine != null) {
            // Plays once (cycle 1), mixed with the microphone and sent to remote users, so
            // onAudioMixingFinished runs after every track.
            rtcEngine.startAudioMixing(filePath, false, false, 1);
        }
    }

    /**
     * 设置音乐音量
     */
    public static void setMixingVolume(int volume) {
        if (rtcEngine != null) {
            rtcEngine.adjustAudioMixingVolume(volume);
        }
    }

    /**
     * 暂停音乐混合
     */
    public static void pauseMixing() {
        if (rtcEngine != null) {
            rtcEngine.pauseAudioMixing();
        }
    }

    /**
     * 继续音乐混合
     */
    public static void resumeMixing() {
        if (rtcEngine != null) {
            rtcEngine.resumeAudioMixing();
        }
    }

    /**
     * 停止播放
     */
    public static void stopMixing() {
        // Does nothing when no track is current; otherwise it clears MusicState before stopping
        // the engine's mixing.
        if (rtcEngine != null && MusicState.currentMusic != null) {
            MusicState.isRepeat = false;
            MusicState.currentIndex = -10;
            MusicState.currentMusic = null;
            MusicState.isPlaying = false;
            rtcEngine.stopAudioMixing();
        }
    }

    /**
     * 获取播放进度
     */
    public static int getMixingPosition() {
        if (rtcEngine != null) {
            // Returns 0 when there is no engine.
            return rtcEngine.getAudioMixingCurrentPosition();
        }
        return 0;
    }

    /**
     * 下一曲播放
     */
    public static void playNextMusic() {
        // Needs a current track. For example, with 3 tracks and currentIndex 2, the index becomes
        // 3, which is at least 3, so it wraps to 0.
        if (MusicState.playlist != null && MusicState.playlist.size() > 0 && MusicState.currentMusic != null) {
            MusicState.currentIndex = MusicState.currentIndex + 1;
            int num = MusicState.playlist.size();
            if (MusicState.currentIndex >= num) {
                MusicState.currentIndex = 0;
            }
            MusicState.currentMusic = MusicState.playlist.get(MusicState.currentIndex);
            startMixing(MusicState.currentMusic.getUrl());
        }
    }

    /**
     * 上一曲播放
     */
    public static void playPrevMusic() {
        if (MusicState.playlist != null && MusicState.playlist.size() > 0 && MusicState.currentMusic != null) {
            // For example, with 3 tracks and currentIndex 0, the index becomes -1 and wraps to 2.
            MusicState.currentIndex = MusicState.currentIndex - 1;
            int num = MusicState.playlist.size();
            if (MusicState.currentIndex < 0) {
                MusicState.currentIndex = num - 1;
            }
            MusicState.currentMusic = MusicState.playlist.get(MusicState.currentIndex);
            startMixing(MusicState.currentMusic.getUrl());
        }
    }

    /**
     * 设置远程静音
     */
    public static void setRemoteMute(boolean mute, ImageView imageView) {
        // The icon changes only when an engine exists, and imageView must not be null.
        if (rtcEngine != null) {
            rtcEngine.muteAllRemoteAudioStreams(mute);
            if (mute) {
                imageView.setImageResource(R.drawable.ic_silent_s);
            } else {
                imageView.setImageResource(R.drawable.ic_silent_n);
            }
        }
    }

    /**
     * Returns 1 if nonzero volume was stamped for uid within the last 500 ms, else 0. For example,
     * a stamp at t=1000 gives 1 at t=1400 and 0 at t=1500.
     */
    public static int isUserSpeaking(int uid) {
        try {
            if (volumeTimes != null && volumeTimes.containsKey(uid)) {
                long lastTime = volumeTimes.get(uid);
                if (System.currentTimeMillis() - lastTime < 500) return 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 开始麦克风
     */
    public static boolean openMic() {
        if (rtcEngine != null) {
            // Unmutes the local stream and returns true only when the engine accepts the call.
            int code = rtcEngine.muteLocalAudioStream(false);
            logResult("openMic", code);
            return code == 0;
        }
        return false;
    }

    /**
     * 关闭麦克风
     */
    public static boolean closeMic() {
        if (rtcEngine != null) {
            int code = rtcEngine.muteLocalAudioStream(true);
            logResult("closeMic", code);
            return code == 0;
        }
        return false;
    }

    /**
     * 接受邀请
     */
    public static void callIn(long userId) {
        // On a successful switch to broadcaster, userId (narrowed to int) is added to the mix and
        // the config is resent. Only failure is reported to the callback.
        if (rtcEngine != null) {
            int code = rtcEngine.setClientRole(Constants.CLIENT_ROLE_BROADCASTER);
            logResult("callIn", code);
            if (isSuccess(code)) {
                if (transcodingConfig != null) {
                    addUser((int) userId);
                    transcodingConfig.setUsers(transcodingUsers);
                    rtcEngine.setLiveTranscoding(transcodingConfig);
                }
            }

            if (callback != null && !isSuccess(code)) callback.onCallInResult(false, "");
        }
    }

    /**
     * 挂断邀请
     */
    public static void callOut(long userId) {
        // Mirrors callIn: it switches back to audience, removes userId from the mix on success,
        // and reports only failure.
        if (rtcEngine != null) {
            int code = rtcEngine.setClientRole(Constants.CLIENT_ROLE_AUDIENCE);
            logResult("callOut", code);
            if (isSuccess(code)) {
                if (transcodingConfig != null) {
                    removeUser((int) userId);
                    transcodingConfig.setUsers(transcodingUsers);
                    rtcEngine.setLiveTranscoding(transcodingConfig);
                }
            }
            if (callback != null && !isSuccess(code)) callback.onCallOutResult(false, "");
        }
    }

    /**
     * 添加 转推直播
     */
    public static void addTranscodingUser(GiftUser user) {
        // Only seats in state 2 are added. The config is not resent here, so the caller has to push
        // it.
        if (user.state == 2) {
            LiveTranscoding.TranscodingUser trans = new LiveTranscoding.TranscodingUser();
            // Narrowed to int to match the engine's uid type.
            trans.uid = (int) user.uid;
            trans.alpha = 1.0F;
            trans.zOrder = 0;
            trans.audioChannel = 0;
            trans.x = 0;
            trans.y = 0;
            trans.width = 16;
            trans.height = 16;
            transcodingUsers.add(trans);
        }
    }

    /**
     * Appends a 16x16 entry at the origin with full alpha and no duplicate check; the caller must
     * resend the config for it to take effect.
     */
    public static void addUser(int uid) {
        LiveTranscoding.TranscodingUser trans = new LiveTranscoding.TranscodingUser();
        trans.uid = uid;
        trans.alpha = 1.0F;
        trans.zOrder = 0;
        trans.audioChannel = 0;
        trans.x = 0;
        trans.y = 0;
        trans.width = 16;
        trans.height = 16;
        transcodingUsers.add(trans);
    }

    public static void removeUser(int uid) {
        for (int i = 0; i < transcodingUsers.size(); i++) {
            // Stepping i back after a removal re-checks the element that shifted into slot i, so
            // every entry for uid is removed.
            if (transcodingUsers.get(i).uid == uid) {
                transcodingUsers.remove(i);
                i--;
            }
        }
    }

    /**
     * These settings are applied only when the config is first created; later calls return the
     * same object.
     */
    public static LiveTranscoding getTranscodingConfig() {
        if (transcodingConfig == null) {
            transcodingConfig = new LiveTranscoding();
            transcodingConfig.audioSampleRate = LiveTranscoding.AudioSampleRateType.TYPE_44100;
            transcodingConfig.width = 16;
            transcodingConfig.height = 16;
            transcodingConfig.videoBitrate = 1;
            transcodingConfig.audioChannels = 1;
        }
        return transcodingConfig;
    }

    // 关闭推流
    public static void stopPush() {
        // Removes each recorded URL from the engine but keeps the list; enterRoom clears it.
        if (rtcEngine != null && pushUrls != null && pushUrls.size() > 0) {
            for (String s : pushUrls) {
                int code = rtcEngine.removePublishStreamUrl(s);
                logResult("stopPush removePublishStreamUrl " + s + " ", code);
            }
        }
    }

    /**
     * 退房
     */
    public static void exitRoom() {
        Logger.log("LiveAgora", "exitRoom");
        // Clearing the callback first stops volume stamping, and a later enterRoom leaves at once
        // unless init supplies a new callback.
        LiveAudioManager.callback = null;
        if (inRoom) {
            inRoom = false;
            if (rtcEngine != null) {
                int code = rtcEngine.leaveChannel();
                logResult("exitRoom", code);
            }
        }
    }

    /**
     * Only logs; the engine and all static state are kept, so a later init reuses them.
     */
    public static void destroy() {
        Logger.log("LiveAgora", "destory");
    }

    /**
     * Set through mixingListener to take over what happens when a track finishes.
     */
    public interface MixingFinishedListener{
        void onFinished();
    }
}
