/*
 * Callbacks from the connection layer, implemented by ChatPresenter. They cover sign-in, pairing,
 * messages, typing, seen receipts, likes, reports, room closing and disconnects.
 */
package unnamed;

public interface ChatView2 {

    void onPaired(int likeCount);

    void onTyping(StrangerInfo typing);

    void onSeen(String messageId);

    void showMessage(ChatMessage chatMessage);

    void onConnectionChanged(boolean connected);

    void showError();

    void onMessageSent(ChatMessage chatMessage);

    void showReportResult(boolean reported);

    void onRoomClosed();

    void onLikeSent();

    void onSignedIn();

    void onLikeReceived();

    void onStrangerLeftChat();
}
