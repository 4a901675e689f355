package unnamed;

/**
 * View callbacks for the chat screen; ChatPresenter holds one and forwards the connection's
 * callbacks to it.
 */
public interface ChatView {

    void showTyping(StrangerInfo typing);

    void showSeen(String messageId);

    void addMessage(ChatMessage msg);

    void updateMessage(ChatMessage msg);

    void showLoading(boolean show);

    void setConnected(boolean connected);

    void showToast(int textId);

    void showPaired(int likeCount);

    void showSearching();

    void showChatLayout();

    void showChatOver();

    void showLikeSent();

    void showLikeReceived();

    void showDisconnected();
}
