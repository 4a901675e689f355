package unnamed;

/**
 * Implemented by the lobby screen; getSelf and getPartner let callers read both users from the
 * view.
 */
public interface LobbyView {

    void showEmpty();

    void showStatus(String status);

    void showPair(String strangerId, String partnerId);

    void showCount(int count);

    void showMessage(ChatReport msg);

    void hideEmpty();

    void showError(String msg);

    void setCount(int count);

    Stranger getPartner();

    void setPartnerId(String otherId);

    Stranger getSelf();

    boolean isConnected();

    void showLoading();

    void hideLoading();

    void clearList();
}
