/*
 * Base for Robolectric tests that drive MainActivity against a second chat client in the same
 * process. Before each test it clears the static instance fields of the process-wide singletons,
 * turns ButterKnife's click debouncing back on and makes AsyncTasks run inline. Tests then call
 * launch or pair, which start the activity, press the start button and let a StrangerClient sign
 * in and search. Time passes only through idle and later on the paused main looper, so tests call
 * one of them after each action that posts work.
 */
package com.zalvabex.chatstranger;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalvabex.chatstranger.ui.MainActivity;

import butterknife.internal.DebouncingOnClickListener;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import unnamed.Analytics;
import unnamed.AppPreferences;
import unnamed.ChatMessage;
import unnamed.ChatView2;
import unnamed.MessagePopupManager;
import unnamed.ServiceInstance;
import unnamed.SharedInstance;
import unnamed.SoundPlayer;
import unnamed.StrangerChatManager;
import unnamed.StrangerInfo;

/**
 * Runs each test on a new app: Robolectric keeps the app's classes between tests, so the
 * process-wide instances are dropped first.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @Before
    public void newProcess() throws Exception {
        // Each listed class needs a static field named exactly instance; if one is missing,
        // getDeclaredField throws and every test fails here.
        for (Class<?> type : new Class<?>[]{AppPreferences.class, SharedInstance.class,
                ServiceInstance.class, SoundPlayer.class, MessagePopupManager.class, Analytics.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // The debouncer's static flag goes false on a click until a posted reset runs, so a reset
        // left pending by an earlier test would make this test's first click be ignored.
        Field clicks = DebouncingOnClickListener.class.getDeclaredField("enabled");
        clicks.setAccessible(true);
        clicks.set(null, true);
        // Preferences are saved, and sent messages marked, on AsyncTasks: run them in order.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    protected static void idle() {
        // Runs the main-looper tasks that are due now, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void later(long millis) {
        // Moves the fake clock forward and runs the delayed tasks that fall due on the way, as
        // with the 300 ms and 100 ms waits in chat().
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected StrangerClient stranger;

    protected MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return activity = controller.get();
    }

    /** Starts a chat from the main layout; a second client, searching too, plays the stranger. */
    protected void chat() {
        activity.findViewById(R.id.btnStartChat).performClick();
        idle();
        // The 300 ms wait comes before the stranger signs in, so the activity handles the click
        // first; the 100 ms after the stranger's search lets both sides take in the pairing.
        later(300);
        stranger = new StrangerClient().search();
        later(100);
    }

    protected void pair() {
        launch();
        chat();
    }

    /** The view of a row of the chat, once the list is laid out. */
    protected View row(int position, int id) {
        // The wait gives the list a layout pass, since findViewHolderForAdapterPosition returns
        // null for a row that is not laid out yet, and this line would then throw.
        later(50);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /**
     * A second client of the chat, playing the stranger; it writes down each callback it gets.
     */
    protected static class StrangerClient implements ChatView2 {
        /**
         * A real StrangerChatManager on the process-wide SharedInstance, so its callbacks arrive
         * on the main thread only as the tests idle the looper.
         */
        final StrangerChatManager chat = new StrangerChatManager(this, RuntimeEnvironment.getApplication());
        final List<String> events = new ArrayList<>();
        final List<ChatMessage> messages = new ArrayList<>();

        /** Signs in and searches. */
        StrangerClient search() {
            // The like count 3 is what the other side receives in onPaired.
            chat.signIn(3);
            idle();
            chat.search();
            idle();
            return this;
        }

        /**
         * Each callback is stored as a short string, such as "typing 2" or "sent" followed by a
         * key, so tests can check it with events.contains.
         */
        @Override public void onPaired(int likeCount) { events.add("paired"); }
        @Override public void onTyping(StrangerInfo info) { events.add("typing " + info.getValue()); }
        @Override public void onSeen(String id) { events.add("seen " + id); }
        @Override public void showMessage(ChatMessage message) { messages.add(message); }
        @Override public void onConnectionChanged(boolean connected) { events.add("connected " + connected); }
        @Override public void showError() { events.add("error"); }
        @Override public void onMessageSent(ChatMessage message) { events.add("sent " + message.getMsg_id()); }
        @Override public void showReportResult(boolean reported) { events.add("reported " + reported); }
        @Override public void onRoomClosed() { events.add("room gone"); }
        @Override public void onLikeSent() { events.add("liked"); }
        @Override public void onSignedIn() { events.add("signed in"); }
        @Override public void onLikeReceived() { events.add("got like"); }
        @Override public void onStrangerLeftChat() { events.add("left"); }
    }
}
