/*
 * Android activity that runs a one-to-one chat with a paired stranger, showing a start screen, a
 * searching panel and a message list. It sends user actions (text, voice recordings, images,
 * reports, typing signals and seen receipts) to a ChatPresenter. The presenter calls back through
 * the ChatView methods to pair, add, update and mark messages. The messages list is shared with
 * MessageAdapter, whose typing, highlightedPosition, seenPosition and lastPosition fields these
 * callbacks read and change. The inBackground flag, set in onStop and cleared in onResume, decides
 * which sounds play, whether the list auto-scrolls and whether incoming text goes to
 * ChatHeadService as a floating notification.
 */
package com.zalvabex.chatstranger.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.color.ColorChooserDialog;
import com.afollestad.materialdialogs.internal.ThemeSingleton;
import com.afollestad.materialdialogs.util.DialogUtils;

import com.zalvabex.chatstranger.R;
import com.zalvabex.chatstranger.service.ChatHeadService;
import com.zalvabex.chatstranger.service.ClosingService;
import com.zalvabex.chatstranger.ui.adapter.MessageAdapter;
import com.zalvabex.chatstranger.view.CustomEditText;
import com.zalvabex.chatstranger.view.CustomTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ChatColorsHelper;
import unnamed.ChatReport;
import unnamed.ChatMessage;
import unnamed.ChatPresenter;
import unnamed.ChatView;
import unnamed.AnimationHelper;
import unnamed.AppPreferences;
import unnamed.DialogFactory;
import unnamed.MessageListener;
import unnamed.PermissionActivity;
import unnamed.PhotoPicker;
import unnamed.RecordingFiles;
import unnamed.SoundPlayer;
import unnamed.StrangerInfo;
import unnamed.Utils;
import unnamed.ValueListener;
import unnamed.VoiceRecorderDialog;

/**
 * The activity is its own ChatView for the presenter, its own color chooser callback and its own
 * PermissionActivity dialog listener; onValue is the ValueListener callback.
 */
public class MainActivity extends PermissionActivity implements ColorChooserDialog.ColorCallback, PermissionActivity.DialogListener, ChatView, ValueListener {

    /**
     * Renders the messages list plus a typing row; whenever the typing flag changes, the row at
     * index messages.size(), one past the last message, is notified.
     */
    private MessageAdapter messageAdapter;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.etMsg)
    CustomEditText etMsg;
    @BindView(R.id.ivPhoto)
    ImageView ivPhoto;
    @BindView(R.id.ivSend)
    ImageView ivSend;
    @BindView(R.id.tvMsg)
    TextView tvHintMsg;
    @BindView(R.id.layout_disconnect)
    RelativeLayout layoutDisconnect;

    @BindView(R.id.layout_search_stranger)
    RelativeLayout layoutSearchStranger;
    @BindView(R.id.btnChatAgain)
    CustomTextView btnChatAgain;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.bottom_layout)
    RelativeLayout bottom_layout;

    @BindView(R.id.root)
    RelativeLayout root;

    /**
     * Holds the last picker result; it is handed back to PhotoPicker as the preselection, and its
     * first path is sent as the image.
     */
    private ArrayList<String> selectedImagePaths;

    @BindView(R.id.main_layout)
    RelativeLayout mainLayout;
    @BindView(R.id.rootLayout)
    RelativeLayout rootLayout;

    @BindView(R.id.btnStartChat)
    TextView btnStartChat;

    @BindView(R.id.statusBar)
    View statusBar;
    /**
     * True from onStop until the next onResume; it gates sounds, auto-scrolling and chat-head
     * notifications.
     */
    private boolean inBackground;
    @BindView(R.id.btnReport)
    CustomTextView btnReport;
    @BindView(R.id.textview_terms)
    TextView tvTerms;
    @BindView(R.id.linearNewMessage)
    LinearLayout linearNewMessage;

    private Intent closingServiceIntent;

    private int primaryColor;
    private int accentColor;

    @BindColor(R.color.open_plus_buttom)
    int colorOpenPlus;

    /**
     * The same list instance is held by the adapter, so every change here must be followed by a
     * matching notify call; entries are checked with instanceof ChatMessage before being cast.
     */
    private List<Object> messages;
    private LinearLayoutManager layoutManager;
    /**
     * Runs typingStopRunnable, which hides the typing row 6000 ms after the last nonzero typing
     * signal.
     */
    private Handler typingHandler;
    private ChatPresenter chatManager;
    /**
     * Turned into a string and passed to showRecordDialog; it is incremented before use, so the
     * first recording gets "2".
     */
    private int messageCounter = 1;

    /**
     * These stay null until onCreateOptionsMenu runs, which is why setMenuVisibility checks each
     * one before use.
     */
    private MenuItem outMenuItem;
    private MenuItem reportMenuItem;
    private MenuItem bellMenuItem;
    private MenuItem rateMenuItem;

    /**
     * Parallel arrays: the index of the chosen primary color in paletteColors selects its dark
     * shade in paletteAccentColors.
     */
    private int[] paletteColors;
    private int[] paletteAccentColors;

    /**
     * A running number sent with each typing signal; showDisconnected resets it to 0, so the next
     * chat starts again at 1.
     */
    private int sentTypingCount = 0;
    /**
     * Set when a stranger's message arrives while the list is not showing the bottom; cleared once
     * scrolling down reaches the last message.
     */
    private boolean hasUnreadMessages = false;

    /**
     * Blocks a second switchLayout until the animation callback of the current one sets it back to
     * true.
     */
    private boolean canTransition = true;

    /**
     * Registered with LocalBroadcastManager for "REMOVE_LISTENER" in onCreate; it tears down the
     * chat without finishing the activity.
     */
    private BroadcastReceiver removeListenerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            releaseResources();
        }
    };

    /**
     * False for 4000 ms after each typing signal; typingResetRunnable sets it back, and sending a
     * message or disconnecting reopens it at once.
     */
    private boolean canSendTyping = true;
    private Handler mainHandler = new Handler();
    private Runnable typingResetRunnable = new Runnable() {
        @Override
        public void run() {
            canSendTyping = true;
        }
    };

    /**
     * Fallback that hides the typing row when no zero typing signal arrives within 6000 ms of the
     * last nonzero one.
     */
    private Runnable typingStopRunnable = new Runnable() {
        @Override
        public void run() {
            messageAdapter.typing = false;
            messageAdapter.notifyItemChanged(messages.size());
            scrollToBottomIfNeeded();
        }
    };

    /**
     * Views must be bound before use, and setupRecyclerView must run before applyTheme, because
     * applyTheme calls into messageAdapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        ButterKnife.bind(this);

        int statusBarHeight = Utils.getStatusBarHeight(getApplicationContext());

        FrameLayout.LayoutParams rootParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A negative top margin equal to the status bar height pulls the root under the status
        // bar. For example, a 72 px bar gives a -72 px margin, and the statusBar view sized below
        // then fills that area with a color.
        rootParam.setMargins(0, -statusBarHeight, 0, 0);
        root.setLayoutParams(rootParam);

        statusBar.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight));

        setSupportActionBar(toolbar);
        typingHandler = new Handler();
        paletteColors = ChatColorsHelper.getSectionColors(getApplicationContext());
        paletteAccentColors = ChatColorsHelper.getDarkSectionColors(getApplicationContext());
        // The stored dark shade goes into accentColor, which applyTheme uses as the text color.
        accentColor = AppPreferences.getInstance(getApplicationContext()).getPrimaryDarkColor();
        primaryColor = AppPreferences.getInstance(getApplicationContext()).getPrimaryColor();

        setupRecyclerView();
        applyTheme(primaryColor, accentColor);

        // The bell preference is pushed to SoundPlayer before any sound can play, so a muted
        // setting holds from the start.
        SoundPlayer.getInstance(getApplicationContext()).setEnabled(AppPreferences.getInstance(getApplicationContext()).isBellEnabled());
        LocalBroadcastManager.getInstance(this).registerReceiver(removeListenerReceiver, new IntentFilter("REMOVE_LISTENER"));

        // ClosingService runs for the lifetime of this activity; onDestroy stops it using this
        // same intent.
        closingServiceIntent = new Intent(this, ClosingService.class);
        this.startService(closingServiceIntent);

        // The presenter is created and given this view before the dialog listener is registered,
        // so callbacks find a ready presenter.
        chatManager = new ChatPresenter(this);
        chatManager.attachView(this);
        registerSelf();

        // When the language resource is "vi", the terms link is hidden; otherwise its HTML text is
        // rendered.
        if(getString(R.string.language).equals("vi")) {
            tvTerms.setVisibility(View.GONE);
        } else {
            tvTerms.setText(Utils.fromHtml(getString(R.string.terms_and_condition)));
        }
    }

    /**
     * stackFromEnd keeps a short list pinned to the bottom. The item animator is removed so the
     * frequent single-row changes (typing row, highlight, sent flag) redraw without animation.
     */
    private void setupRecyclerView() {
        messages = new ArrayList<>();
        messageAdapter = new MessageAdapter(recyclerView, messages, this, primaryColor, accentColor, this);

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(messageAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // While unread messages exist, scrolling up shows the new-message banner and
                // scrolling down hides it. The flag clears only when the last message is visible:
                // with 10 messages, last visible index 9 >= 9 clears it.
                if (hasUnreadMessages) {
                    if (dy < 0) {
                        linearNewMessage.setVisibility(View.VISIBLE);
                    } else {
                        if(layoutManager.findLastVisibleItemPosition() >= messages.size() - 1)
                            hasUnreadMessages = false;
                        linearNewMessage.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

    }

    private void chatAgain() {
        chatManager.requestNewStranger();
    }

    /**
     * Clears the list and resets the adapter's stored positions, so indices from the previous chat
     * do not point into the new one.
     */
    @Override
    public void showSearching() {
        messages.clear();
        Utils.setToolbarStatus(getApplicationContext(), getString(R.string.looking), toolbar);
        layoutSearchStranger.setVisibility(View.VISIBLE);
        messageAdapter.resetPositions();
        messageAdapter.notifyDataSetChanged();
    }

    /**
     * Remembers the reported position as seenPosition in the adapter and sends a seen receipt for
     * that message id.
     */
    @Override
    public void onValue(String messageId, int position) {
        // Rows seen while in the background are not reported.
        if (!inBackground) {
            messageAdapter.seenPosition = position;
            chatManager.sendSeen(messageId);
        }
    }

    /**
     * The visibility check on the disconnect panel makes repeated calls do nothing once the chat
     * is shown as ended.
     */
    private void disconnectChat() {
        if (layoutDisconnect.getVisibility() != View.VISIBLE) {
            chatManager.resetChat();

            messageAdapter.typing = false;
            layoutDisconnect.setVisibility(View.VISIBLE);
            setMenuVisibility(true);
        }

    }

    /**
     * Uses the same guard as disconnectChat, but also shows the searching panel after asking the
     * presenter to search again.
     */
    private void searchNewStranger() {
        if (layoutDisconnect.getVisibility() != View.VISIBLE) {
            chatManager.searchAgain();

            messageAdapter.typing = false;
            setMenuVisibility(true);
            layoutSearchStranger.setVisibility(View.VISIBLE);
        }
    }

    /**
     * true means the no-chat state: status "disconnect", keyboard hidden, out and report hidden,
     * bell and rate shown; false means an active chat and flips all four items.
     */
    private void setMenuVisibility(boolean visible) {
        if (visible) {
            Utils.setToolbarStatus(this, getString(R.string.disconnect), toolbar);
            etMsg.clearFocus();
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(etMsg.getWindowToken(), 0);

            if (outMenuItem != null)
                outMenuItem.setVisible(false);
            if (reportMenuItem != null)
                reportMenuItem.setVisible(false);
            if (bellMenuItem != null)
                bellMenuItem.setVisible(true);
            if (rateMenuItem != null)
                rateMenuItem.setVisible(true);
        } else {
            if (outMenuItem != null)
                outMenuItem.setVisible(true);
            if (reportMenuItem != null)
                reportMenuItem.setVisible(true);
            if (bellMenuItem != null)
                bellMenuItem.setVisible(false);
            if (rateMenuItem != null)
                rateMenuItem.setVisible(false);
        }
    }

    @OnClick
    public void onClick(View view) {
        // Dispatches each bound click by view id.
        switch (view.getId()) {

            case R.id.linearNewMessage:
                linearNewMessage.setVisibility(View.GONE);
                recyclerView.smoothScrollToPosition(messageAdapter.getItemCount());
                break;

            case R.id.ivPhoto:
                // Request code 1010 is matched in onActivityResult; single selection, so only the
                // first returned path is used.
                PhotoPicker.with(MainActivity.this).setRequestCode(1010)
                        .setPrimaryColor(primaryColor).setAccentColor(accentColor).setDarkColor(ContextCompat.getColor(MainActivity.this, R.color.colorPrimaryBlack)).setMaxSelection(1).setMode(2)
                        .setMultipleMode(false).setSelectedImages(selectedImagePaths).start();
                break;

            case R.id.ivSend:
                // An empty field turns the send button into the voice button (etMsgChange shows
                // the matching icon); recording starts only when checkPermissions passes, and
                // otherwise the field is left untouched.
                if (etMsg.length() == 0) {
                    if (!checkPermissions()) {
                        break;
                    }
                    messageCounter++;
                    new VoiceRecorderDialog().showRecordDialog(MainActivity.this, messageCounter + "", new VoiceRecorderDialog.RecordingCallback() {
                        @Override
                        public void onRecordingFinished(String filePath, String time) {
                            chatManager.sendRecord(filePath, time);
                        }
                    });

                } else {
                    // Sending cancels the pending throttle reset and reopens canSendTyping, so the
                    // first keystroke after a send signals typing right away.
                    mainHandler.removeCallbacks(typingResetRunnable);
                    canSendTyping = true;
                    chatManager.sendMessage(etMsg.getText().toString());
                }
                // Clearing the field fires etMsgChange, which switches the button back to the
                // voice icon.
                etMsg.setText("");
                break;
            case R.id.btnStartChat:
                // The stored like count, raised in showLikeReceived, is passed along with the
                // search request.
                chatManager.startSearch(getApplicationContext(), AppPreferences.getInstance(getApplicationContext()).getLikeCount());
                break;
            case R.id.textview_terms:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.link_terms))));
                break;
            case R.id.btnChangeTheme:
                showColorPicker();
                break;
            case R.id.btnReport:
                DialogFactory.showReportDialog(MainActivity.this, new MessageListener() {
                    @Override
                    public void onMessage(ChatReport report) {
                        chatManager.sendReport(report);
                    }
                });
                break;
            case R.id.btnChatAgain:
                chatAgain();
                break;

        }
    }

    /**
     * Empty text shows the voice icon in colorOpenPlus. A pure insertion (b == 0) into non-empty
     * text shows the send icon in primaryColor; for example, typing the first letter gives b = 0
     * and a length of 1.
     */
    @OnTextChanged
    public void etMsgChange(CharSequence cs, int s, int b, int count) {
        if (etMsg.isEnabled()) {
            if (etMsg.getText().length() == 0) {
                ivSend.setImageResource(R.drawable.ic_keyboard_voice_black_24dp);
                ivSend.setColorFilter(colorOpenPlus);
            } else if (b == 0) {
                ivSend.setImageResource(R.drawable.ic_send_white_24dp);
                ivSend.setColorFilter(primaryColor);
            }

            // b is the number of characters replaced by the edit. canSendTyping limits
            // sendTyping to once per 4000 ms. Typing steadily for 10 s sends at 0, 4 and 8 s
            // with counts 1, 2 and 3.
            if (b <= etMsg.length() && canSendTyping){
                sentTypingCount++;
                canSendTyping = false;
                chatManager.sendTyping(sentTypingCount);
                mainHandler.postDelayed(typingResetRunnable, 4000);
            }
        }
    }

    /**
     * Stores the new colors, then sets the same adapter again so the rows rebind with them.
     */
    public void applyTheme(int bubbleColor, int textColor) {
        primaryColor = bubbleColor;
        accentColor = textColor;

        toolbar.setBackgroundColor(bubbleColor);
        messageAdapter.setBubbleSize(bubbleColor, textColor);
        recyclerView.setAdapter(messageAdapter);
    }

    /**
     * Passes this activity to setListener; onPositiveClick and onNegativeClick are the
     * DialogListener callbacks.
     */
    private void registerSelf() {
        setListener(this);
    }

    /**
     * Positive returns to the start screen; negative also leaves the chat and shows the waiting
     * state first.
     */
    @Override
    public void onPositiveClick() {
        switchLayout(true);
    }

    @Override
    public void onNegativeClick() {
        chatManager.leaveChat();
        showWaiting();
        switchLayout(true);
    }

    /**
     * Maps the presenter's connection state onto the waiting indicator.
     */
    @Override
    public void setConnected(boolean connected) {
        if (connected) {
            dismissWaiting();
        } else {
            showWaiting();
        }
    }

    @Override
    public void showToast(int textId) {
        Toast.makeText(getApplicationContext(), getString(textId), Toast.LENGTH_SHORT).show();
    }

    /**
     * switchLayout(false) hides the start screen and, after its 280 ms delay, asks for a new
     * stranger.
     */
    @Override
    public void showChatLayout() {
        switchLayout(false);
        messages.clear();
    }

    /**
     * Shows the notice only while the chat screen is up, that is, while the start layout is GONE.
     */
    @Override
    public void showChatOver() {
        if (mainLayout.getVisibility() == View.GONE) {
            showMessage(R.string.chat_over);
        }
    }

    @Override
    public synchronized void addMessage(final ChatMessage message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // For the stranger's messages, the foreground or background state picks which
                // sound plays, and addSystemMessage forwards the text to the chat head only in the
                // background.
                if (!message.isMsgOfMe()) {
                    if(inBackground) {
                        SoundPlayer.getInstance(getApplicationContext()).playSound(R.raw.chat_messagereceived);
                    } else {
                        SoundPlayer.getInstance(getApplicationContext()).playSound(R.raw.work_out_of_app_new_message);
                    }
                    addSystemMessage(message.getMessage());
                }

                // Media messages arrive as JSON; a finished one updates the existing item instead of being added
                boolean replaceStrangerId = true;
                try {
                    // Plain text throws JSONException and is treated as a normal message. JSON is
                    // marked as a file; with "sending" false, nothing new is added, and a
                    // stranger's finished upload replaces the text of the item whose msg_id equals
                    // its "message_id".
                    JSONObject jsonObject = new JSONObject(message.getMessage());
                    message.setFile(true);

                    if (!jsonObject.getBoolean("sending")) {
                        replaceStrangerId = false;
                        if (!message.isMsgOfMe()) {
                            for (int i = 0; i < messages.size(); i++) {
                                Object o = messages.get(i);
                                if (o instanceof ChatMessage) {
                                    if (((ChatMessage) o).getMsg_id().equals(jsonObject.getString("message_id"))) {
                                        ((ChatMessage) o).setMessage(jsonObject.toString());
                                        messageAdapter.notifyItemChanged(i);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                }

                if (replaceStrangerId) {
                    // The typing row is hidden before the stranger's message is added, so the
                    // indicator never sits above the new bubble.
                    if (!message.isMsgOfMe()) {
                        messageAdapter.typing = false;
                        messageAdapter.notifyItemChanged(messages.size());
                    }

                    messages.add(message);


                    Object o = messages.get(messages.size() - 1);
                    if (o instanceof ChatMessage) {
                        // When the new item's id equals the messi string, the highlight moves to
                        // it; the old and new rows are both notified so each redraws.
                        if (((ChatMessage) o).getMsg_id().equals(getString(R.string.messi))) {
                            int highlightedPosition = messageAdapter.highlightedPosition;
                            messageAdapter.highlightedPosition = messages.size() - 1;
                            messageAdapter.notifyItemChanged(highlightedPosition);
                            messageAdapter.notifyItemChanged(messageAdapter.highlightedPosition);


                        }
                    }
                    messageAdapter.notifyItemInserted(messages.size() - 1);
                    // This check runs after the insert, so messages.size() - 1 is the new item's
                    // index. Foreground at the bottom scrolls smoothly, an own message jumps, and
                    // otherwise the banner shows and hasUnreadMessages is set.
                    if (!inBackground && layoutManager.findLastVisibleItemPosition() >= messages.size() - 1) {
                        recyclerView.smoothScrollToPosition(messageAdapter.getItemCount() - 1);
                    } else if (message.isMsgOfMe()) {
                        recyclerView.scrollToPosition(messages.size());
                    } else {
                        if(linearNewMessage.getVisibility() == View.INVISIBLE) {
                            linearNewMessage.clearAnimation();
                            linearNewMessage.setVisibility(View.VISIBLE);
                        }
                        hasUnreadMessages = true;
                    }
                }
            }
        });
    }

    @Override
    public synchronized void showSeen(String messageId) {
        for (int i = messageAdapter.highlightedPosition; i < messages.size(); i++) {
            Object o = messages.get(i);
            if (o instanceof ChatMessage) {
                if (((ChatMessage) o).getMsg_id().equals(messageId)) {
                    int oldHighlightedPosition = messageAdapter.highlightedPosition;
                    messageAdapter.highlightedPosition = i;
                    messageAdapter.notifyItemChanged(oldHighlightedPosition);
                    messageAdapter.notifyItemChanged(i);
                    if(!inBackground)
                        SoundPlayer.getInstance(getApplicationContext()).playSound(R.raw.single_pop);
                }
            }
        }
    }

    @Override
    public synchronized void showTyping(StrangerInfo typing) {
        // A value of 0 means the stranger stopped typing; the value must be a Long for this cast.
        // A nonzero value restarts the 6000 ms timer: signals at 0 s and 4 s keep the row until 10
        // s unless a 0 arrives.
        if ((Long) typing.getValue() == 0 )  {
                messageAdapter.typing = false;
                messageAdapter.notifyItemChanged(messages.size());
                scrollToBottomIfNeeded();
                if(!inBackground)
                    SoundPlayer.getInstance(getApplicationContext()).stopSound(R.raw.fb_typing);
        } else {
            typingHandler.removeCallbacks(typingStopRunnable);
            typingHandler.postDelayed(typingStopRunnable, 6000);
            showTypingIndicator();
        }
    }

    /**
     * Only the change from not typing to typing notifies the row and plays the sound; repeated
     * signals just extend the timer in showTyping.
     */
    private void showTypingIndicator() {
        if (!messageAdapter.typing) {
            messageAdapter.typing = true;
            messageAdapter.notifyItemChanged(messageAdapter.getItemCount() - 1);
            if(!inBackground)
                SoundPlayer.getInstance(getApplicationContext()).playSound(R.raw.fb_typing);
            scrollToBottomIfNeeded();
        }
    }

    @Override
    public void updateMessage(final ChatMessage message) {
        new AsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... params) {
                for (int i = messageAdapter.lastPosition; i < messages.size(); i++) {
                    Object o = messages.get(i);
                    if (o instanceof ChatMessage) {
                        if (((ChatMessage) o).getMsg_id().equals(message.getMsg_id())) {
                            return i;
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Integer i) {
                if (i != null) {
                    messageAdapter.lastPosition = i;
                    if (messages.get(i) instanceof ChatMessage)
                        ((ChatMessage) messages.get(i)).setMsgSent(true);
                    messageAdapter.notifyItemChanged(i);
                }
            }
        }.execute();
    }

    @Override
    public void showLikeSent() {
        addSystemMessage(getString(R.string.you_have_liked) + " <b><font color=\"#003569\">#" + getString(R.string.stranger) + "</font></b> " + getString(R.string.heart));
        messageAdapter.notifyItemChanged(messages.size() - 1);
        recyclerView.smoothScrollToPosition(messageAdapter.getItemCount());

        if (!inBackground)
            SoundPlayer.getInstance(getApplicationContext()).playSound(R.raw.bling);
    }


    @Override
    public void showPaired(int likeCount) {
        messages.clear();
        messages.add(new ChatMessage(String.valueOf(0), getString(R.string.start_chat)));
        addSystemMessage("<b><font color=\"#003569\">#" + getString(R.string.stranger) + "</font></b> " + getString(R.string.other_join_chat_room));

        layoutDisconnect.setVisibility(View.GONE);
        layoutSearchStranger.setVisibility(View.GONE);
        setMenuVisibility(false);

        if (etMsg.getVisibility() == View.VISIBLE) {
            etMsg.setText("");
            etMsg.append(Math.random() > 0.5 ? getString(R.string.hello) : getString(R.string.hi));
            etMsg.requestFocus();
        }

        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(etMsg, InputMethodManager.SHOW_IMPLICIT);

        Utils.setToolbarStatus(this, getString(R.string.online), toolbar);

        SoundPlayer.getInstance(getApplicationContext()).playSound(R.raw.join);
        messageAdapter.resetPositions();
        messageAdapter.notifyDataSetChanged();
    }

    @Override
    public void showLikeReceived() {
        messageAdapter.notifyItemChanged(messages.size() - 1);
        scrollToBottomIfNeeded();
        addSystemMessage(getString(R.string.you_get) + " <b><font color=\"#003569\">#" + getString(R.string.stranger) + "</font></b> " + getString(R.string.like_lower) + " " + getString(R.string.heart));
        AppPreferences.getInstance(getApplicationContext()).setLikeCount(AppPreferences.getInstance(getApplicationContext()).getLikeCount() + 1);

        if (!inBackground)
            SoundPlayer.getInstance(getApplicationContext()).playSound(R.raw.bling);
    }

    @Override
    public void showDisconnected() {
        sentTypingCount = 0;
        mainHandler.removeCallbacks(typingResetRunnable);
        canSendTyping = true;

        messageAdapter.typing = false;
        addSystemMessage(getString(R.string.stranger_out_of_chat));
        messageAdapter.notifyDataSetChanged();

        layoutDisconnect.setVisibility(View.VISIBLE);
        SoundPlayer.getInstance(getApplicationContext()).playSound(R.raw.leave);
        setMenuVisibility(true);
    }

    /**
     * The notice is appended as a ChatMessage with id "0" when leaving is not allowed yet.
     */
    public void showCantLeaveMessage() {
        messages.add(new ChatMessage(String.valueOf(0), getString(R.string.cant_leave_please_wait)));
        messageAdapter.notifyItemInserted(messages.size() - 1);
        scrollToBottomIfNeeded();
    }

    /**
     * Scrolls only in the foreground and only when the last message is already visible, so a user
     * reading older messages is not pulled down.
     */
    private void scrollToBottomIfNeeded() {
        if (!inBackground && layoutManager.findLastVisibleItemPosition() >= messages.size() - 1)
            recyclerView.smoothScrollToPosition(messageAdapter.getItemCount());
    }

    /**
     * Report and out start hidden and appear through setMenuVisibility(false) once paired; the
     * bell icon reflects the stored preference.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_chat, menu);
        reportMenuItem = menu.findItem(R.id.action_report);
        reportMenuItem.setVisible(false);
        bellMenuItem = menu.findItem(R.id.action_bell);
        outMenuItem = menu.findItem(R.id.action_out);
        outMenuItem.setVisible(false);
        rateMenuItem = menu.findItem(R.id.action_rate);
        final boolean bellSelected = AppPreferences.getInstance(getApplicationContext()).isBellEnabled();
        updateBellIcon(bellSelected, menu.findItem(R.id.action_bell));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_report:
                DialogFactory.showReportDialog(this, new MessageListener() {
                    @Override
                    public void onMessage(ChatReport report) {
                        if (reportMenuItem != null)
                            reportMenuItem.setVisible(false);
                        chatManager.sendReport(report);
                    }
                });
                break;
            case R.id.action_bell:
                // Toggles the sound and stores the new state so onCreate restores it next time;
                // the icon follows.
                final boolean bellSelected = !(SoundPlayer.getInstance(getApplicationContext()).isEnabled());
                SoundPlayer.getInstance(getApplicationContext()).setEnabled(bellSelected);
                AppPreferences.getInstance(getApplicationContext()).setBellEnabled(bellSelected);
                updateBellIcon(bellSelected, item);
                break;
            case R.id.action_rate:
               Utils.openStoreListing(this, getPackageName());
                break;

            case R.id.action_out:
                confirmSearchAgain();
                break;
        }
        return true;
    }

    /**
     * Picks the on or off bell drawable for the item.
     */
    private void updateBellIcon(boolean bellSelected, MenuItem item) {
        item.setIcon(bellSelected ? R.drawable.ic_notifications_white_24dp : R.drawable.ic_notifications_off_white_24dp);
    }

    /**
     * likeReceiver is registered only while stopped, so unregistering it is wrapped in a try that
     * ignores the failure. Recordings are deleted only when checkPermissions passes. Notification
     * 1336 is cancelled, the same id used in onResume and likeReceiver.
     */
    private void releaseResources() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(removeListenerReceiver);
        chatManager.stop();
        if (checkPermissions()) {
            RecordingFiles.deleteRecordings();
        }

        try {
            unregisterReceiver(likeReceiver);
        } catch (Exception e) {
        }

        DialogFactory.cancelNotification(this, 1336);
    }

    /**
     * Releases chat resources and stops the ClosingService started in onCreate.
     */
    @Override
    protected void onDestroy() {
        releaseResources();
        stopService(closingServiceIntent);
        super.onDestroy();
    }

    /**
     * Reached from the out menu item; when canSend is false, a notice is added to the list instead
     * of the dialog.
     */
    private void confirmSearchAgain() {
        if (chatManager.canSend()) {
            DialogFactory.createConfirmDialog(MainActivity.this, getString(R.string.do_you_want_to_chat_with_other_people), new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog1, DialogAction button) {
                    searchNewStranger();
                }
            }).show();
        } else {
            showCantLeaveMessage();
        }
    }

    /**
     * Reached from the back key during a chat; it uses the same canSend rule as
     * confirmSearchAgain.
     */
    private void confirmLeaveChat() {
        if (chatManager.canSend()) {
            DialogFactory.createConfirmDialog(MainActivity.this, getString(R.string.do_you_sure_want_out_chat), new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog1, DialogAction button) {
                    disconnectChat();
                }
            }).show();
        } else {
            showCantLeaveMessage();
        }
    }

    /**
     * On the start screen, back behaves as normal. With a partner, leaving is confirmed first.
     * With no partner and no connection, the app returns to the start screen. Connected with no
     * partner, back does nothing.
     */
    @Override
    public void onBackPressed() {
        if (mainLayout.getVisibility() == View.VISIBLE) {
            super.onBackPressed();
        } else {
            if (chatManager.getPartner() != null) {
                confirmLeaveChat();
            } else if (!chatManager.isConnected()) {
                switchLayout(true);
            }
        }
    }

    /**
     * The rootLayout animation and the visibility swap 280 ms later run together. btnStartChat is
     * clickable only on the start screen, and entering the chat screen also requests a stranger.
     */
    private void switchLayout(final boolean isMain) {
        if (canTransition) {
            canTransition = false;
            btnStartChat.setClickable(isMain);
            AnimationHelper.animateView(getApplicationContext(), rootLayout, R.anim.test_anim, new AnimationHelper.AnimationCallback() {
                @Override
                public void onAnimationDone() {
                    canTransition = true;
                }
            });

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isMain) {
                        mainLayout.setVisibility(View.VISIBLE);
                        statusBar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                    } else {
                        mainLayout.setVisibility(View.GONE);
                        statusBar.setBackgroundColor(primaryColor);
                        chatAgain();
                    }
                }
            }, 280);
        }
    }

    /**
     * The review prompt check runs only on the first onResume of this instance.
     */
    private boolean firstResume = true;

    /**
     * While stopped, a global "like" broadcast is handled by likeReceiver.
     */
    @Override
    protected void onStop() {
        super.onStop();
        inBackground = true;
        registerReceiver(likeReceiver, new IntentFilter("like"));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Counts below 5 prompt when even (0, 2, 4), and from 5 on when divisible by 3 (6, 9, 12).
        // The count is incremented on each first resume while voting is enabled.
        if(firstResume && AppPreferences.getInstance(this).isVoteEnabled()) {
            int count  = AppPreferences.getInstance(this).getOpenAppCount();
            if(count < 5 && count % 2 == 0 || count >= 5 && count % 3 == 0)
                DialogFactory.showReviewDialog(this);
            AppPreferences.getInstance(this).setOpenAppCount(count + 1);
        }
        firstResume = false;

        // The first onResume comes before any onStop registration, so the IllegalArgumentException
        // from an unregistered receiver is ignored.
        try {
            unregisterReceiver(likeReceiver);
        } catch (IllegalArgumentException e) {
        }

        DialogFactory.cancelNotification(this, 1336);
        // Back in the foreground, the chat-head notification and ChatHeadService are removed.
        stopService(new Intent(this, ChatHeadService.class));
        inBackground = false;
    }

    /**
     * Sends a one-character message built from the code point with Character.toChars, cancels
     * notification 1336, closes system dialogs and confirms with a toast.
     */
    private BroadcastReceiver likeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            chatManager.sendMessage(String.valueOf(Character.toChars(Integer.decode("0x1f44d"))));
            DialogFactory.cancelNotification(MainActivity.this, 1336);
            sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            Toast.makeText(MainActivity.this, getString(R.string.sending_like), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Does nothing in the foreground; in the background it shows the text through the chat head
     * and may prompt for overlay permission.
     */
    private void addSystemMessage(String s) {
        if (inBackground) {
            showChatHeadNotification(getApplicationContext(), true, s);
        }
    }

    /**
     * 1010 is the photo picker result. 100 is the return from the overlay settings screen; the
     * retry passes false, so a refusal does not reopen the settings screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1010:
                if (resultCode == RESULT_OK) {
                    selectedImagePaths = PhotoPicker.getSelectedPaths(data);
                    chatManager.sendImage(selectedImagePaths.get(0));
                }
                break;
            case 100:
                showChatHeadNotification(getApplicationContext(), false, "");
                break;
        }
    }

    /**
     * JSON with "error", or with "sending" false, shows nothing. JSON still sending shows the
     * record label plus its "time", or the loading-image label. Any other text is shown as it is.
     */
    @SuppressLint("NewApi")
    private void showChatHeadNotification(final Context ctx, boolean showAlertIfNoPermission, String s) {
        String text = s;
        try {
            JSONObject jsonObject = new JSONObject(s);

            if (jsonObject.has("error")) {
                return;
            }

            if (!jsonObject.getBoolean("sending")) {
                return;
            } else {
                if(jsonObject.getBoolean("record")) {
                    text = getString(R.string.record) + jsonObject.getString("time");
                } else {
                    text = getString(R.string.loading_image);
                }
            }

        } catch (JSONException e) {

        }

        // Up to API 22 the service starts directly; later versions need overlay permission, and
        // without it the settings screen opens with request code 100 only when asked.
        if (Build.VERSION.SDK_INT <= 22) {
            Intent i = new Intent(ctx, ChatHeadService.class);
            i.putExtra("msg", text);
            ctx.startService(i);
        } else {
            if (Settings.canDrawOverlays(ctx)) {
                Intent i = new Intent(ctx, ChatHeadService.class);
                i.putExtra("msg", text);
                ctx.startService(i);
            } else {
                if (showAlertIfNoPermission) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + ctx.getPackageName()));
                    startActivityForResult(intent, 100);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Shows the custom palette with no sub-colors and the current primary color preselected.
     */
    private void showColorPicker() {
        new ColorChooserDialog.Builder(this, R.string.color_palette)
                .cancelButton(R.string.cancel)
                .doneButton(R.string.done)
                .preselect(primaryColor)
                .accentMode(false)
                .dynamicButtonColor(false)
                .customColors(paletteColors, (int[][]) null)
                .show(this);
    }

    @Override
    public void onColorSelection(ColorChooserDialog dialog, int color) {
        primaryColor = color;
        ThemeSingleton.get().positiveColor = DialogUtils.getActionTextStateList(this, color);
        ThemeSingleton.get().negativeColor = DialogUtils.getActionTextStateList(this, color);
        ThemeSingleton.get().neutralColor = DialogUtils.getActionTextStateList(this, color);
        ThemeSingleton.get().widgetColor = color;
        int position = 0;
        for (int i = 0; i < paletteColors.length; i++) {
            if (paletteColors[i] == color) {
                position = i;
            }
        }
        AppPreferences.getInstance(getApplicationContext()).setPrimaryColor(color);
        AppPreferences.getInstance(getApplicationContext()).setPrimaryDarkColor(paletteAccentColors[position]);
        applyTheme(color, paletteAccentColors[position]);
    }

    /**
     * Dismissing the chooser leaves the current colors unchanged.
     */
    @Override
    public void onColorChooserDismissed(ColorChooserDialog dialog) {

    }
}
