/*
 * Stand-in for Agora's LiveTranscoding (io.agora.rtc.live): the served Agora SDK needs Android
 * native libraries and Agora's servers, which cannot run here. The CDN mix layout the app builds
 * and hands to RtcEngine.setLiveTranscoding.
 */
package io.agora.rtc.live;

import java.util.ArrayList;
import java.util.List;

public class LiveTranscoding {

    public enum AudioSampleRateType {
        TYPE_44100
    }

    public static class TranscodingUser {
        public int uid;
        public int x;
        public int y;
        public int width;
        public int height;
        public int zOrder;
        public float alpha;
        public int audioChannel;
    }

    public int width;
    public int height;
    public int videoBitrate;
    public int audioChannels;
    public AudioSampleRateType audioSampleRate;

    private final ArrayList<TranscodingUser> users = new ArrayList<>();

    /** Takes a copy of the list: later changes to the caller's list need another setUsers. */
    public void setUsers(List<TranscodingUser> users) {
        this.users.clear();
        this.users.addAll(users);
    }
}
