/*
 * Receives status, room-entry, call-in and call-out results from the audio layer.
 */
package unnamed;

public interface SdkCallback {
    void onStatus(boolean mute);

    void onEnterResult(boolean success, String msg);

    void onCallInResult(boolean success, String id);

    void onCallOutResult(boolean success, String id);
}
