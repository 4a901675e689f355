package unnamed;

/**
 * View callbacks for the chat screen; because it extends ChatPresenter, any view can be passed
 * wherever a presenter is expected.
 */
public interface ChatView extends ChatPresenter {

    void showStrangers(StrangerInfo strangerInfo);

    void showStrangerId(String strangerId);

    void addMessage(ChatMessage msg);

    void updateMessage(ChatMessage msg);

    void setTyping(boolean typing);

    void setPartnerOnline(boolean online);

    void showUnreadCount(int count);

    void setProgress(int progress);

    void hideKeyboard();

    void showStartScreen();

    void showChatScreen();

    void clearChat();

    void showReconnecting();

    void showDisconnected();
}
