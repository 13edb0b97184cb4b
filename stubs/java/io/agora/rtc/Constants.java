/*
 * Stand-in for Agora's Constants (io.agora.rtc): the served Agora SDK needs Android native
 * libraries and Agora's servers, which cannot run here. The values the app passes to RtcEngine.
 */
package io.agora.rtc;

public final class Constants {

    public static final int CHANNEL_PROFILE_LIVE_BROADCASTING = 1;
    public static final int CLIENT_ROLE_BROADCASTER = 1;
    public static final int CLIENT_ROLE_AUDIENCE = 2;
    public static final int AUDIO_PROFILE_MUSIC_STANDARD_STEREO = 3;
    public static final int AUDIO_SCENARIO_GAME_STREAMING = 3;
    public static final int LOG_FILTER_INFO = 0x0f;
    public static final int LOG_FILTER_DEBUG = 0x80f;

    private Constants() {
    }
}
