/*
 * Drives the chat screen end to end and checks both sides of each conversation. Each test launches
 * or pairs through the AppTestCase helpers, then works the views with clicks and text. It then
 * checks the activity's views and toasts together with the events and messages lists kept by a
 * StrangerClient acting as the other user. The small helpers view, send, subtitle and confirm wrap
 * repeated steps, and read fetches one database node through ServiceInstance. Every action is
 * followed by idle or later before its assertions, and the tests depend on that order.
 */
package com.zalvabex.chatstranger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppPreferences;
import unnamed.ChatMessage;
import unnamed.ServiceInstance;
import unnamed.StrangerInfo;

public class ChatTest extends AppTestCase {

    /**
     * Looks ids up in the activity field inherited from AppTestCase, so after a new launch or
     * pairing it finds the current screen's views.
     */
    private View view(int id) {
        return activity.findViewById(id);
    }

    /**
     * Fills the message field and clicks send, then idles, so a caller can read stranger.messages
     * straight after.
     */
    private void send(String text) {
        ((EditText) view(R.id.etMsg)).setText(text);
        view(R.id.ivSend).performClick();
        idle();
    }

    private String subtitle() {
        // String.valueOf turns a null subtitle into the text "null", so assertEquals compares two
        // strings instead of a string with null.
        return String.valueOf(((Toolbar) view(R.id.toolbar)).getSubtitle());
    }

    private void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    @Test
    public void startChatSignsInWithTheLikeCountAndPairsWithASearchingStranger() {
        // The like count is stored before launch so that the users record written at sign-in can
        // be checked for it. The check compares with 4L because the value read back is a Long, and
        // a Long never equals the Integer 4.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setLikeCount(4);
        launch();
        activity.findViewById(R.id.btnStartChat).performClick();
        idle();
        later(300);
        assertEquals(View.GONE, view(R.id.main_layout).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.layout_search_stranger).getVisibility());
        assertEquals(activity.getString(R.string.looking), subtitle());

        // The second client begins searching only once the activity shows the search layout, and
        // pairing is asserted after later(100).
        stranger = new StrangerClient().search();
        later(100);
        assertTrue(stranger.events.contains("paired"));
        assertEquals(View.GONE, view(R.id.layout_search_stranger).getVisibility());
        assertEquals(activity.getString(R.string.online), subtitle());
        // Row 0 of the list is the start-chat row, which is why the tests that follow count their
        // messages from row 1.
        assertEquals(activity.getString(R.string.start_chat),
                ((TextView) row(0, R.id.tvMsg)).getText().toString());
        // Pairing prefills the message field with one of two greetings, so either one is accepted.
        String greeting = ((EditText) view(R.id.etMsg)).getText().toString();
        assertTrue(greeting.equals(activity.getString(R.string.hello)) || greeting.equals(activity.getString(R.string.hi)));
        boolean stored = false;
        // The flag is ORed over every child of users, so the test passes whichever child holds
        // likeCount 4L and in any order.
        for (StrangerInfo user : read("users").getChildren()) {
            stored |= ((java.util.Map<?, ?>) user.getValue()).get("likeCount").equals(4L);
        }
        assertTrue(stored);
    }

    @Test
    public void startChatWithoutNetworkOrWhenSignInFailsShowsWhy() {
        launch();
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        view(R.id.btnStartChat).performClick();
        idle();
        assertEquals(activity.getString(R.string.check_internet), ShadowToast.getTextOfLatestToast());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The network is back but the service is offline, so this second click is expected to give
        // the error toast instead and to leave main_layout showing.
        ServiceInstance.getInstance().setOnline(false);
        view(R.id.btnStartChat).performClick();
        idle();
        assertEquals(activity.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, view(R.id.main_layout).getVisibility());
    }

    @Test
    public void textIsSentThenMarkedSentAndReachesTheStrangerWithItsTime() {
        // Row 1 is the first message after the start-chat row, and row 2 is the stranger's reply.
        pair();
        send("hi there");
        ChatMessage received = stranger.messages.get(0);
        assertEquals("hi there", received.getMessage());
        // On the receiving side's copy, isMsgOfMe is false and the creation time is positive.
        assertFalse(received.isMsgOfMe());
        assertTrue(received.getCreationDateLong() > 0);
        assertEquals("hi there", ((TextView) row(1, R.id.tvMsg)).getText().toString());
        assertEquals(R.drawable.ic_tick_sent,
                shadowOf(((ImageView) row(1, R.id.ivTick)).getDrawable()).getCreatedFromResId());

        stranger.chat.sendMessage("hello you");
        idle();
        assertEquals("hello you", ((TextView) row(2, R.id.tvMsg)).getText().toString());
    }

    @Test
    public void typingIsSentOncePerFourSecondsAndTheStrangersTypingRowComesAndGoes() {
        pair();
        EditText field = (EditText) view(R.id.etMsg);
        // The field is cleared first because pairing left a greeting in it.
        field.setText("");
        // Two appends before a single idle must produce "typing 1" but no "typing 2". The second
        // event is expected only after later(4000) has passed and one more character is added.
        field.append("a");
        field.append("b");
        idle();
        assertTrue(stranger.events.contains("typing 1"));
        assertFalse(stranger.events.contains("typing 2"));
        later(4000);
        field.append("c");
        idle();
        assertTrue(stranger.events.contains("typing 2"));

        // A typing value of 1 shows the liTyping row in position 1 and a value of 0 hides it
        // again. After a value of 2, the row is expected to be gone once later(6100) has passed,
        // with no further event.
        stranger.chat.sendTyping(1);
        idle();
        assertEquals(View.VISIBLE, row(1, R.id.liTyping).getVisibility());
        stranger.chat.sendTyping(0);
        idle();
        assertEquals(View.GONE, row(1, R.id.liTyping).getVisibility());
        stranger.chat.sendTyping(2);
        later(6100);
        assertEquals(View.GONE, row(1, R.id.liTyping).getVisibility());
    }

    @Test
    public void aMessageSeenOnEitherSideMarksItSeen() {
        pair();
        send("look");
        // The stranger marks the message it received as seen by its id, which shows ivSeen on our
        // row 1.
        String id = stranger.messages.get(0).getMsg_id();
        stranger.chat.sendSeen(id);
        idle();
        assertEquals(View.VISIBLE, row(1, R.id.ivSeen).getVisibility());

        // Going the other way, receiving the stranger's message makes this side send back a "seen"
        // event naming that message's id.
        stranger.chat.sendMessage("seen?");
        later(100);
        assertTrue(stranger.events.contains("seen " + stranger.messages.get(1).getMsg_id()));
    }

    @Test
    public void leavingIsRefusedForFiveSecondsThenShowsTheDisconnectOverlayOnBothSides() {
        pair();
        // Right after pairing, pressing back does not leave; it adds the cant_leave row at
        // position 1. After later(5000), pressing back opens a dialog that must be confirmed.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.cant_leave_please_wait),
                ((TextView) row(1, R.id.tvMsg)).getText().toString());
        later(5000);
        activity.onBackPressed();
        confirm();
        assertEquals(View.VISIBLE, view(R.id.layout_disconnect).getVisibility());
        assertTrue(stranger.events.contains("left"));

        // Pairs again to check the other direction, where the stranger leaves and this side shows
        // the disconnect overlay and subtitle.
        pair();
        stranger.chat.leaveChat();
        idle();
        assertEquals(View.VISIBLE, view(R.id.layout_disconnect).getVisibility());
        assertEquals(activity.getString(R.string.disconnect), subtitle());
    }

    @Test
    public void searchAgainLeavesAndPairsWithAnotherStrangerAndChatAgainWaitsForAFreeUser() {
        pair();
        later(5000);
        // The toolbar's action_out item is routed through onOptionsItemSelected, and it needs the
        // same confirm as pressing back.
        activity.onOptionsItemSelected(((Toolbar) view(R.id.toolbar)).getMenu().findItem(R.id.action_out));
        confirm();
        assertTrue(stranger.events.contains("left"));
        assertEquals(View.VISIBLE, view(R.id.layout_search_stranger).getVisibility());
        // Chat again is refused with a toast while a search is still running, and no idle is
        // needed before the toast is checked.
        view(R.id.btnChatAgain).performClick();
        assertEquals(activity.getString(R.string.wait_for_search), ShadowToast.getTextOfLatestToast());

        StrangerClient another = new StrangerClient().search();
        later(100);
        assertTrue(another.events.contains("paired"));
        assertEquals(activity.getString(R.string.online), subtitle());

        // Once this stranger leaves, chat again starts a new search, and any searching client can
        // then pair.
        another.chat.leaveChat();
        idle();
        view(R.id.btnChatAgain).performClick();
        idle();
        new StrangerClient().search();
        later(100);
        assertEquals(activity.getString(R.string.online), subtitle());
    }

    @Test
    public void theSameTwoStrangersPairedAgainStartOnTheSayHelloRowAlone() {
        pair();
        send("first chat");
        stranger.chat.sendMessage("first reply");
        stranger.chat.sendTyping(1);
        later(5000);
        activity.onBackPressed();
        confirm();
        // The client's lists are cleared so that the asserts below see only what happens in the
        // second pairing with the same client.
        stranger.events.clear();
        stranger.messages.clear();
        view(R.id.btnChatAgain).performClick();
        idle();
        stranger.chat.search();
        later(100);
        assertTrue(stranger.events.contains("paired"));
        assertTrue(stranger.messages.isEmpty());
        // String.valueOf joins the whole events list into one string, so contains finds "seen"
        // inside any event.
        assertFalse(String.valueOf(stranger.events).contains("seen"));
        // The say-hello row and the typing row.
        assertEquals(2, ((RecyclerView) view(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals(View.GONE, row(1, R.id.liTyping).getVisibility());

        // Because the list was reset, the first new message lands on row 1, just as in a fresh
        // chat.
        stranger.chat.sendMessage("second chat");
        idle();
        assertEquals("second chat", ((TextView) row(1, R.id.tvMsg)).getText().toString());
    }

    @Test
    public void whenTheStrangersAppReleasesTheChatTheChatOverDialogLeadsBackToTheMainLayout() {
        pair();
        // Stopping the stranger's client shows the chat_over dialog. Confirming it and waiting
        // later(300) returns to main_layout.
        stranger.chat.stop();
        idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.chat_over), dialog.getContentView().getText().toString());
        confirm();
        later(300);
        assertEquals(View.VISIBLE, view(R.id.main_layout).getVisibility());
    }

    @Test
    public void losingTheDatabaseShowsReconnectingUntilItReturnsAndItsCancelLeavesTheChat() {
        pair();
        // Going offline shows a reconnecting dialog, and going online again dismisses it without
        // any click.
        ServiceInstance.getInstance().setOnline(false);
        idle();
        MaterialDialog reconnecting = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(reconnecting.isShowing());
        ServiceInstance.getInstance().setOnline(true);
        idle();
        assertFalse(reconnecting.isShowing());

        ServiceInstance.getInstance().setOnline(false);
        idle();
        // Even when the service is back before the click, clicking the dialog's positive button
        // still leaves the chat.
        ServiceInstance.getInstance().setOnline(true);
        reconnecting.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertTrue(stranger.events.contains("left"));
    }

    @Test
    public void aReportNamesBothUsersAndAFailedOneSaysSo() {
        pair();
        later(5000);
        activity.onBackPressed();
        confirm();
        // The report is sent from the disconnect overlay after leaving, using the description
        // field and button of the dialog that opens.
        view(R.id.btnReport).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edittext_description)).setText(" rude ");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnReport).performClick();
        idle();
        assertEquals(activity.getString(R.string.report_reported_this_stranger), ShadowToast.getTextOfLatestToast());
        // Reports are stored as reports, then the reported user's key, then the reporter's key,
        // then the report. Only the first child at each level is read, so the test assumes there
        // is just one report.
        StrangerInfo reported = read("reports").getChildren().iterator().next();
        StrangerInfo reporter = reported.getChildren().iterator().next();
        java.util.Map<?, ?> report = (java.util.Map<?, ?>) reporter.getChildren().iterator().next().getValue();
        // The stored description " rude " has lost its spaces. No category was picked, and the
        // stored category is report_spam.
        assertEquals("rude", report.get("description"));
        assertEquals(activity.getString(R.string.report_spam), report.get("category"));
        assertFalse(reported.getKey().equals(reporter.getKey()));

        // With the service offline, the report from the same dialog ends in the report_send_error
        // toast.
        ServiceInstance.getInstance().setOnline(false);
        view(R.id.btnReport).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnReport).performClick();
        idle();
        assertEquals(activity.getString(R.string.report_send_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLikeSentIsConfirmedAndOneReceivedRaisesTheLikeCount() {
        pair();
        // A message made only of code point 0x1f44d counts as a like. Sending one gives the
        // stranger "got like", and receiving one raises the stored like count from 0 to 1 and
        // sends "liked" back.
        send(new String(Character.toChars(0x1f44d)));
        assertTrue(stranger.events.contains("got like"));
        assertTrue(stranger.messages.get(0).getMessage().codePointAt(0) == 0x1f44d);

        stranger.chat.sendMessage(new String(Character.toChars(0x1f44d)));
        idle();
        assertEquals(1, AppPreferences.getInstance(activity).getLikeCount());
        assertTrue(stranger.events.contains("liked"));
    }

    private static StrangerInfo read(String path) {
        // A one-element array lets the lambda store its result, because a captured local must be
        // effectively final. Without the idle call the callback may not have run yet, and null
        // would be returned.
        final StrangerInfo[] data = new StrangerInfo[1];
        ServiceInstance.getInstance().getReference(path).readOnce(value -> data[0] = value);
        idle();
        return data[0];
    }
}
