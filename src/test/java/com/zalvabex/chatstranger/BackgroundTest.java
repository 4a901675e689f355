/*
 * Tests the chat while MainActivity is in the background. A message from the stranger starts
 * ChatHeadService with its text, and the service shows a counter and notification 1336, whose
 * first action sends a like. Without the overlay permission, the settings screen is asked for
 * instead. Dragging the head saves its position, and removing the task through ClosingService
 * closes the room for the stranger. Reflection reads the service's private views, and services
 * started while setting up are drained first, so nextHeadIntent sees only services started by the
 * test itself.
 */
package com.zalvabex.chatstranger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalvabex.chatstranger.service.ChatHeadService;
import com.zalvabex.chatstranger.service.ClosingService;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppPreferences;

public class BackgroundTest extends AppTestCase {

    private final Context app = RuntimeEnvironment.getApplication();

    /** Pairs with a stranger, then leaves the app in the background. */
    private void chatInBackground() {
        pair();
        controller.pause().stop();
        // Robolectric queues every started service. Emptying the queue here drops the ones started
        // while launching and pausing the activity.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            // only what starts from now on counts
        }
    }

    private Intent nextHeadIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    private Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are the same instant, and the last argument is meta state 0.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void messagesInTheBackgroundRaiseTheHeadItsCounterThePopupAndTheNotification() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        chatInBackground();
        stranger.chat.sendMessage("are you there?");
        idle();
        Intent first = nextHeadIntent();
        assertEquals(ChatHeadService.class.getName(), first.getComponent().getClassName());
        assertEquals("are you there?", first.getStringExtra("msg"));
        ServiceController<ChatHeadService> service = Robolectric.buildService(ChatHeadService.class, first)
                .create().startCommand(0, 1);
        idle();
        assertEquals("1", ((TextView) field(service.get(), "rightCount")).getText().toString());
        Notification notification = notification(1336);
        assertEquals("are you there?", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(app.getString(R.string.like).toUpperCase(), notification.actions[0].title.toString());

        // The path need not exist, because the first message of a file is sent before any upload
        // and already carries the length 00:04.
        stranger.chat.sendRecord("/no/record.mp4", "00:04");
        idle();
        service.withIntent(nextHeadIntent()).startCommand(0, 2);
        assertEquals("2", ((TextView) field(service.get(), "rightCount")).getText().toString());
        // The notification collects the texts, one per line, and shows a record as "Voice record"
        // with its length.
        assertEquals("are you there?\nVoice record 00:04",
                notification(1336).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void withoutTheOverlayPermissionItsSettingsScreenIsAskedFor() {
        ShadowSettings.setCanDrawOverlays(false);
        chatInBackground();
        stranger.chat.sendMessage("hello?");
        idle();
        // The permission screen is started for a result from the activity itself, and no head
        // service starts.
        Intent asked = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        assertNull(nextHeadIntent());
    }

    @Test
    public void theNotificationsLikeActionSendsALikeAndComingBackStopsTheHead() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        chatInBackground();
        stranger.chat.sendMessage("like me");
        idle();
        Robolectric.buildService(ChatHeadService.class, nextHeadIntent()).create().startCommand(0, 1);
        idle();
        // Sends the action's PendingIntent as a tap on it would; the stranger then receives the
        // like message.
        notification(1336).actions[0].actionIntent.send();
        idle();
        assertTrue(stranger.events.contains("got like"));
        assertEquals(app.getString(R.string.sending_like), ShadowToast.getTextOfLatestToast());

        // Returning to the foreground stops the head service and removes notification 1336.
        controller.restart().resume();
        assertEquals(ChatHeadService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertNull(notification(1336));
    }

    @Test
    public void theHeadSavesWhereItIsMovedAndIsRemovedOnTheTrash() throws Exception {
        Intent intent = new Intent(app, ChatHeadService.class).putExtra("msg", "hi");
        ServiceController<ChatHeadService> service = Robolectric.buildService(ChatHeadService.class, intent)
                .create().startCommand(0, 1);
        View head = ((View) field(service.get(), "iconLayout")).getRootView();
        // The first drag moves 260 px left and 100 px down. This saves a negative x, so the head
        // sits partly past the left edge, and a y of 100.
        touch(head, MotionEvent.ACTION_DOWN, 300, 100);
        touch(head, MotionEvent.ACTION_MOVE, 40, 200);
        touch(head, MotionEvent.ACTION_UP, 40, 200);
        idle();
        int left = AppPreferences.getInstance(app).getX();
        assertTrue(left < 0);
        assertEquals(100, AppPreferences.getInstance(app).getY());
        touch(head, MotionEvent.ACTION_DOWN, 40, 200);
        // Dragging 260 px back to the right saves the mirrored value, minus the earlier x.
        touch(head, MotionEvent.ACTION_MOVE, 300, 200);
        touch(head, MotionEvent.ACTION_UP, 300, 200);
        assertEquals(-left, AppPreferences.getInstance(app).getX());

        // Removed, it saves the position it had before its last move.
        int height = app.getResources().getDisplayMetrics().heightPixels;
        float middle = app.getResources().getDisplayMetrics().widthPixels / 2f;
        touch(head, MotionEvent.ACTION_DOWN, 300, 200);
        // The release point is the horizontal middle, 5 px above the bottom of the screen, which
        // drops the head on the trash.
        touch(head, MotionEvent.ACTION_MOVE, middle, height - 5);
        touch(head, MotionEvent.ACTION_UP, middle, height - 5);
        idle();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(left, AppPreferences.getInstance(app).getX());
        service.destroy();

        service = Robolectric.buildService(ChatHeadService.class, intent).create().startCommand(0, 1);
        View reopened = ((View) field(service.get(), "iconLayout")).getRootView();
        // On reopening, the window x is the saved x plus a 10 dp margin in pixels, for example 10
        // px at density 1.
        int margin = (int) (10 * app.getResources().getDisplayMetrics().density);
        assertEquals(left + margin, ((WindowManager.LayoutParams) reopened.getLayoutParams()).x);
        assertNotEquals(View.VISIBLE, ((TextView) field(service.get(), "leftCount")).getVisibility());
    }

    @Test
    public void removingTheTaskReleasesTheChatForTheStranger() {
        pair();
        // The service is only created, and onTaskRemoved is called by hand as the system would
        // call it when the task is swiped away.
        Robolectric.buildService(ClosingService.class).create().get().onTaskRemoved(new Intent());
        idle();
        assertTrue(stranger.events.contains("room gone"));
    }
}
