package unnamed;

/**
 * View callbacks for the chat screen; ChatPresenter holds one and forwards the connection's
 * callbacks to it.
 */
public interface ChatView {

    void showStrangers(StrangerInfo strangerInfo);

    void showStrangerId(String strangerId);

    void addMessage(ChatMessage msg);

    void updateMessage(ChatMessage msg);

    void showLoading(boolean typing);

    void setPartnerOnline(boolean online);

    void showUnreadCount(int count);

    void setProgressCount(int progress);

    void hideKeyboard();

    void showStartScreen();

    void showChatScreen();

    void clearChat();

    void showReconnecting();

    void showDisconnected();
}
