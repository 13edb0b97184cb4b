/*
 * Callbacks through which the chat screen receives message actions, resends, voice play toggles,
 * user taps and touches on the list.
 */
package unnamed;

/**
 * 聊天页面事件监听器
 */
public interface ChatEventListener
{

    void onMessageDelete(ChatMessage message);

    void onMessageResend(ChatMessage message);

    void onMessageClick(ChatMessage message);

    void onUserClick(long userId, String source);

    void onUserLongClick(long userId, String source);

    void onVoiceToggle(int position, boolean play);

    void onListTouch();

    void onBlankAreaClick();
}
