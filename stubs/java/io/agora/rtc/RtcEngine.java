/*
 * Stand-in for Agora's RtcEngine (io.agora.rtc): the served Agora SDK needs Android native
 * libraries and Agora's servers, which cannot run here. The voice engine accepts each call
 * (answers 0, the code of an accepted request) and does nothing with it, beyond keeping which file
 * it was told to mix and whether that is paused, and the stream addresses it was told to publish
 * to: it joins no channel, sends and plays no sound, publishes no stream, and raises no event on
 * the handler, so the app
 * never hears of a join, a user or a finished song that did not happen.
 */
package io.agora.rtc;

import android.content.Context;

import io.agora.rtc.live.LiveTranscoding;

import java.util.ArrayList;
import java.util.List;

public class RtcEngine {

    private RtcEngine() {
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        return new RtcEngine();
    }

    public int setChannelProfile(int profile) {
        return 0;
    }

    public int setClientRole(int role) {
        return 0;
    }

    public int setAudioProfile(int profile, int scenario) {
        return 0;
    }

    public int setParameters(String parameters) {
        return 0;
    }

    public int setLogFile(String filePath) {
        return 0;
    }

    public int setLogFilter(int filter) {
        return 0;
    }

    public int enableAudioVolumeIndication(int interval, int smooth) {
        return 0;
    }

    /** Accepted and dropped: no channel is joined, so no onJoinChannelSuccess follows. */
    public int joinChannel(String token, String channelName, String optionalInfo, int uid) {
        return 0;
    }

    public int leaveChannel() {
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        return 0;
    }

    public int muteAllRemoteAudioStreams(boolean muted) {
        return 0;
    }

    public int setLiveTranscoding(LiveTranscoding transcoding) {
        return 0;
    }

    /** The addresses the app publishes the room's stream to (added and not removed since). */
    public final List<String> publishing = new ArrayList<>();

    public int addPublishStreamUrl(String url, boolean transcodingEnabled) {
        publishing.add(url);
        return 0;
    }

    public int removePublishStreamUrl(String url) {
        publishing.remove(url);
        return 0;
    }

    /** The file the engine was last told to mix into the stream ("" for none), and whether it is paused. */
    public String mixingFile = "";
    public boolean mixingPaused;

    /** Kept as the file mixed; no song plays, so onAudioMixingFinished never follows. */
    public int startAudioMixing(String filePath, boolean loopback, boolean replace, int cycle) {
        mixingFile = filePath;
        mixingPaused = false;
        return 0;
    }

    public int pauseAudioMixing() {
        mixingPaused = true;
        return 0;
    }

    public int resumeAudioMixing() {
        mixingPaused = false;
        return 0;
    }

    public int stopAudioMixing() {
        mixingFile = "";
        return 0;
    }

    public int adjustAudioMixingVolume(int volume) {
        return 0;
    }

    /** No song plays, so it stands at 0 ms. */
    public int getAudioMixingCurrentPosition() {
        return 0;
    }
}
