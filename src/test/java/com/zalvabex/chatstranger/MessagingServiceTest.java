/*
 * Feeds push messages to MessagingService and checks what each kind of payload leads to. push
 * builds the intent extras: an optional notification body, a fixed sentTime of 1234, and a data
 * bundle made from key, value pairs. It then creates and starts the service and idles. The tests
 * read the outcome as a notification with id 100 from shown, as values in the preferences file
 * named after the app, or as broadcasts on the application shadow.
 */
package com.zalvabex.chatstranger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import com.zalvabex.chatstranger.service.MessagingService;
import com.zalvabex.chatstranger.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import unnamed.Analytics;

public class MessagingServiceTest extends AppTestCase {

    /**
     * The application context is read once per test instance, when the field is initialized.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** Pushes a message with an optional notification body and the data given as key, value pairs. */
    private void push(String body, String... data) {
        Bundle extras = new Bundle();
        if (body != null) extras.putString("body", body);
        extras.putLong("sentTime", 1234L);
        Bundle map = new Bundle();
        // data is read two items at a time, so an odd count throws ArrayIndexOutOfBoundsException
        // on the missing value.
        for (int i = 0; i < data.length; i += 2) map.putString(data[i], data[i + 1]);
        extras.putBundle("data", map);
        Robolectric.buildService(MessagingService.class, new Intent(app, MessagingService.class).putExtras(extras))
                .create().startCommand(0, 1);
        idle();
    }

    private Notification shown() {
        // Only notification id 100 is read, so a notification posted under any other id counts as
        // not shown.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(100);
    }

    private SharedPreferences preferences() {
        return app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE);
    }

    @Test
    public void aNotificationIsShownUnderTheAppNameAndOpensTheChat() {
        // An empty body posts nothing, while a non-empty one gives a notification titled with the
        // app name, timed at sentTime, and opening MainActivity.
        push("");
        assertNull(shown());
        push("New people are online");
        Notification notification = shown();
        assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New people are online", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(1234L, notification.when);
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void settingsDataIsStoredAndAnnouncedButNotShown() {
        // When all of a through e are present, a, b and c are stored as floats and d and e as
        // booleans, and one MESSAGE broadcast is sent.
        push(null, "d", "true", "a", "1.5", "b", "2", "c", "0.25", "e", "false");
        assertEquals(1.5f, preferences().getFloat("a", 0), 0);
        assertEquals(2f, preferences().getFloat("b", 0), 0);
        assertEquals(0.25f, preferences().getFloat("c", 0), 0);
        assertFalse(preferences().getBoolean("e", true));
        assertTrue(preferences().getBoolean("d", false));
        assertEquals("com.zalvabex.strangerchat.MESSAGE",
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        assertNull(shown());
    }

    @Test
    public void settingsDataWithAMissingKeyKeepsWhatCameBeforeIt() {
        // When c and e are missing, the a and b that came before them are still stored, but c is
        // not written and nothing is broadcast or shown.
        push(null, "d", "true", "a", "3", "b", "4");
        assertEquals(3f, preferences().getFloat("a", 0), 0);
        assertEquals(4f, preferences().getFloat("b", 0), 0);
        assertFalse(preferences().contains("c"));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
        assertNull(shown());
    }

    @Test
    public void aNoticeIsShownOnlyInTheAppsLanguageAndAnUpdateOpensTheStore() {
        // An activity is registered for the market details Uri so that the update intent can
        // resolve on the shadow package manager.
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "store.Details";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + app.getPackageName())), store);
        // With english set to "false" nothing is shown. With "true" the title and message are
        // shown, and an update of "true" makes the notification open the market listing.
        push(null, "english", "false", "title", "Tin", "message", "Xin chao", "update", "false");
        assertNull(shown());
        push(null, "english", "true", "title", "News", "message", "Update now", "update", "true");
        Notification notification = shown();
        assertEquals("News", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Update now", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent listing = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, listing.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), listing.getDataString());
    }

    @Test
    public void openingTheChatSubscribesToBothTopics() {
        // Launching the main activity alone is expected to subscribe to both the "zalvabex" and
        // "ads" topics.
        launch();
        assertTrue(Analytics.getInstance().isSubscribed("zalvabex"));
        assertTrue(Analytics.getInstance().isSubscribed("ads"));
    }
}
