package unnamed;

/**
 * ChatPresenter implements every one of these callbacks and passes itself to StrangerChatManager,
 * which raises them.
 */
public interface ChatView2 {

    void showCount(int count);

    void showStranger(StrangerInfo strangerInfo);

    void showText(String strangerId);

    void showMessage(ChatMessage chatMessage);

    void setInputEnabled(boolean isConnected);

    void showError();

    void removeMessage(ChatMessage chatMessage);

    void showReportResult(boolean reported);

    void onStrangerLeft();

    void clearChat();

    void onSearchSuccess();

    void showConnecting();

    void showReconnect();
}
