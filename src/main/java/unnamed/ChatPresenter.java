package unnamed;

import android.content.Context;
import android.os.Handler;

import com.zalvabex.chatstranger.R;

/**
 * Sits between the connection and the attached ChatView. User actions go to connection, and
 * connection callbacks are forwarded to getPresenter().
 */
public class ChatPresenter extends PresenterHolder<ChatView>
        implements ChatView2 {

    private LobbyView connection;

    public ChatPresenter(Context context) {
        // The manager receives this presenter, so its callbacks arrive through the ChatView2
        // methods below.
        connection = new StrangerChatManager(this, context);
    }

    @Override
    public void attachView(ChatView view) {
        super.attachView(view);
        Analytics.getInstance().subscribe("zalvabex");
        Analytics.getInstance().subscribe("ads");
    }

    /**
     * The checks run in order: network first, then a search only when there is no partner. With a
     * partner the start screen is shown instead.
     */
    public void startSearch(Context context, int searchType) {
        if (!Utils.isNetworkAvailable(context)) {
            getPresenter().showUnreadCount(R.string.check_internet);
        } else if (connection.getPartner() == null) {
            getPresenter().showLoading(true);
            connection.showCount(searchType);
        } else {
            getPresenter().showStartScreen();
        }
    }

    public void cancelSearch() {
        connection.showEmpty();
    }

    @Override
    public void onSearchSuccess() {
        getPresenter().showLoading(false);
        getPresenter().showStartScreen();
    }

    @Override
    public void showError() {
        getPresenter().showLoading(false);
        getPresenter().showUnreadCount(R.string.error);
    }

    @Override
    public void onStrangerLeft() {
        getPresenter().showChatScreen();
    }

    @Override
    public void showMessage(ChatMessage chatMessage) {
        getPresenter().addMessage(chatMessage);
    }

    @Override
    public void showStranger(StrangerInfo strangerInfo) {
        getPresenter().showStrangers(strangerInfo);
    }

    @Override
    public void showText(String strangerId) {
        getPresenter().showStrangerId(strangerId);
    }

    @Override
    public void removeMessage(ChatMessage chatMessage) {
        getPresenter().updateMessage(chatMessage);
    }

    @Override
    public void clearChat() {
        getPresenter().clearChat();
    }

    /**
     * canSend() returns false for 5000 ms after each showCount call.
     */
    private boolean sendEnabled = true;
    private int showCountCalls;
    @Override
    public void showCount(int count) {
        sendEnabled = false;
        // Overlapping calls each post their own reset, and only the latest call's reset turns
        // sending back on. The no-argument Handler uses the calling thread's Looper, so this must
        // run on a thread that has one.
        final int call = ++showCountCalls;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (call == showCountCalls) sendEnabled = true;
            }
        }, 5000);
        getPresenter().setProgressCount(count);
    }

    @Override
    public void showConnecting() {
        getPresenter().showReconnecting();
    }

    @Override
    public void showReconnect() {
        getPresenter().showDisconnected();
    }

    @Override
    public void setInputEnabled(boolean isConnected) {
        getPresenter().setPartnerOnline(isConnected);
    }

    public void leaveChat() {
        connection.hideEmpty();
    }

    @Override
    public void showReportResult(boolean reported) {
        // One callback covers both outcomes: true shows the success text, false the send-error
        // text.
        getPresenter().showUnreadCount(reported
                ? R.string.report_reported_this_stranger : R.string.report_send_error);
    }

    public void requestNewStranger() {
        // getPartner() must not be null here. Any status other than 0 makes the user wait instead
        // of searching again.
        if (connection.getPartner().getStatus() != 0) {
            getPresenter().showUnreadCount(R.string.wait_for_search);
        } else {
            getPresenter().hideKeyboard();
            connection.showLoading();
        }
    }

    public void resetChat() {
        connection.hideLoading();
    }

    public boolean canSend() {
        return sendEnabled;
    }

    public void sendMessage(String message) {
        connection.showStatus(message);
    }

    public Stranger getChatRoom() {
        return connection.getSelf();
    }

    public void sendImage(String imagePath) {
        connection.showError(imagePath);
    }

    public void sendTyping(String stateTyping) {
        connection.setPartnerId(stateTyping);
    }

    public boolean isConnected() {
        return connection.isConnected();
    }

    public void sendNamedMessage(String name, String message) {
        connection.showPair(name, message);
    }

    public void sendReaction(int reaction) {
        connection.setCount(reaction);
    }

    public void sendReport(ChatReport chatReport) {
        connection.showMessage(chatReport);
    }

    public void close() {
        connection.clearList();
    }
}
