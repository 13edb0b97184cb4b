/*
 * Callbacks for live room events: status changes, users entering or leaving, refresh, and outcomes
 * of title, kick, mute, speak and ban actions, each with a reason.
 */
package unnamed;

public interface LiveRoomListener {
        void onStatusChanged(int status);

        void onRoomEntered(ChatMessage2 userViewInfo);

        void onRoomLeft(ChatMessage2 userViewInfo);

        void onRefresh();

        void onTitleResult(boolean success, String reason);

        void onKickResult(boolean success, String reason);

        void onMuteResult(boolean success, String reason);

        void onSpeakResult(boolean enable, String reason);

        void onBanResult(boolean enable, String reason);
    }
