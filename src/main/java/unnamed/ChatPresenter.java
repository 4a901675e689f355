package unnamed;

import android.content.Context;
import android.os.Handler;

import com.zalvabex.chatstranger.R;

/**
 * Sits between the connection and the attached ChatView. User actions go to connection, and
 * connection callbacks are forwarded to getView().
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
     * The checks run in order: network first, then a sign-in only when there is no user yet. Once
     * signed in the chat layout is shown instead.
     */
    public void startSearch(Context context, int likeCount) {
        if (!Utils.isNetworkAvailable(context)) {
            getView().showToast(R.string.check_internet);
        } else if (connection.getUser() == null) {
            getView().showLoading(true);
            connection.signIn(likeCount);
        } else {
            getView().showChatLayout();
        }
    }

    public void stop() {
        connection.stop();
    }

    @Override
    public void onSignedIn() {
        getView().showLoading(false);
        getView().showChatLayout();
    }

    @Override
    public void showError() {
        getView().showLoading(false);
        getView().showToast(R.string.error);
    }

    @Override
    public void onRoomClosed() {
        getView().showChatOver();
    }

    @Override
    public void showMessage(ChatMessage chatMessage) {
        getView().addMessage(chatMessage);
    }

    @Override
    public void onTyping(StrangerInfo typing) {
        getView().showTyping(typing);
    }

    @Override
    public void onSeen(String messageId) {
        getView().showSeen(messageId);
    }

    @Override
    public void onMessageSent(ChatMessage chatMessage) {
        getView().updateMessage(chatMessage);
    }

    @Override
    public void onLikeSent() {
        getView().showLikeSent();
    }

    /**
     * canSend() returns false for 5000 ms after each onPaired call.
     */
    private boolean sendEnabled = true;
    private int pairedCalls;
    @Override
    public void onPaired(int likeCount) {
        sendEnabled = false;
        // Overlapping calls each post their own reset, and only the latest call's reset turns
        // sending back on. The no-argument Handler uses the calling thread's Looper, so this must
        // run on a thread that has one.
        final int call = ++pairedCalls;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (call == pairedCalls) sendEnabled = true;
            }
        }, 5000);
        getView().showPaired(likeCount);
    }

    @Override
    public void onLikeReceived() {
        getView().showLikeReceived();
    }

    @Override
    public void onStrangerLeftChat() {
        getView().showDisconnected();
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        getView().setConnected(connected);
    }

    public void leaveChat() {
        connection.giveUpChat();
    }

    @Override
    public void showReportResult(boolean reported) {
        // One callback covers both outcomes: true shows the success text, false the send-error
        // text.
        getView().showToast(reported
                ? R.string.report_reported_this_stranger : R.string.report_send_error);
    }

    public void requestNewStranger() {
        // getUser() must not be null here. Any status other than 0 makes the user wait instead
        // of searching again.
        if (connection.getUser().getStatus() != 0) {
            getView().showToast(R.string.wait_for_search);
        } else {
            getView().showSearching();
            connection.search();
        }
    }

    public void resetChat() {
        connection.leaveChat();
    }

    public boolean canSend() {
        return sendEnabled;
    }

    public void sendMessage(String message) {
        connection.sendMessage(message);
    }

    public Stranger getPartner() {
        return connection.getPartner();
    }

    public void sendSeen(String messageId) {
        connection.sendSeen(messageId);
    }

    public void sendImage(String path) {
        connection.sendImage(path);
    }

    public boolean isConnected() {
        return connection.isConnected();
    }

    public void sendRecord(String path, String time) {
        connection.sendRecord(path, time);
    }

    public void sendTyping(int count) {
        connection.sendTyping(count);
    }

    public void sendReport(ChatReport chatReport) {
        connection.sendReport(chatReport);
    }

    public void searchAgain() {
        connection.searchAgain();
    }
}
