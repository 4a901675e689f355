package unnamed;

/**
 * The chat as ChatPresenter drives it: signing in, searching, the chat's messages and leaving.
 * getUser is this user and getPartner the stranger of the current chat.
 */
public interface LobbyView {

    void stop();

    void sendMessage(String text);

    void sendRecord(String path, String time);

    void signIn(int likeCount);

    void sendReport(ChatReport report);

    void giveUpChat();

    void sendSeen(String messageId);

    void sendTyping(int count);

    Stranger getUser();

    void sendImage(String path);

    Stranger getPartner();

    boolean isConnected();

    void search();

    void leaveChat();

    void searchAgain();
}
