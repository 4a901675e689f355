/*
 * Turns Firebase push messages into local notifications and stored settings. The a callback shows
 * any notification payload directly, then parses the data map. A payload with a d key stores five
 * values in AppPreferences and sends a broadcast. Any other payload is shown only when its
 * language matches the persisted one. showMessage picks the tap target (the store listing when
 * update is set, otherwise MainActivity), and buildAndNotify posts the notification under one
 * fixed id.
 */
package com.zalvabex.chatstranger.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.zalvabex.chatstranger.R;
import com.zalvabex.chatstranger.ui.MainActivity;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.json.JSONObject;

import unnamed.AppPreferences;
import unnamed.LocaleHelper;
import unnamed.PushMessage;

public class MessagingService extends FirebaseMessagingService {
    /**
     * These three fields are replaced on every message and carry nothing from one call to the
     * next.
     */
    Intent intent;
    NotificationCompat.Builder builder;
    NotificationCompat.BigTextStyle style;


    @Override
    public void a(PushMessage remoteMessage) {
        if (remoteMessage == null) {
            return;
        }
        if (remoteMessage.getNotification() != null) {
            showMessage(remoteMessage.getNotification().getBody(), getString(R.string.app_name), remoteMessage.getSentTime(), false);
        }
        // One message can carry both parts; the notification payload is handled above and the data
        // map here.
        if (remoteMessage.getData().size() > 0) {
            try {
                // A missing key or a wrong type throws and is caught below with nothing done. In
                // the d branch the setters run in order: if b is absent, the value from a is
                // already saved, but nothing after it is stored and no broadcast is sent.
                JSONObject json = new JSONObject(remoteMessage.getData());
                if (json.has("d")) {
                    AppPreferences.getInstance(getApplicationContext()).setValueA((float) json.getDouble("a"));
                    AppPreferences.getInstance(getApplicationContext()).setValueB((float) json.getDouble("b"));
                    AppPreferences.getInstance(getApplicationContext()).setValueC((float) json.getDouble("c"));
                    AppPreferences.getInstance(getApplicationContext()).setFlagE(json.getBoolean("e"));
                    AppPreferences.getInstance(getApplicationContext()).setFlagD(json.getBoolean("d"));
                    sendBroadcast(new Intent("com.zalvabex.strangerchat.MESSAGE"));
                } else if (((json.getBoolean("english") ? "en" : "vi").equals(LocaleHelper.getPersistedLanguage(getApplicationContext())))) {
                    showMessage(json.getString("message"), json.getString("title"), remoteMessage.getSentTime(), json.getBoolean("update"));
                }
            } catch (Exception e) {
            }
        }
    }

    private void showMessage(String message, String title, long time, boolean canUpdate) {
        // A null or empty body produces no notification.
        if (!TextUtils.isEmpty(message)) {
            if (canUpdate) {
                final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                try {
                    // A null resolveActivity result is turned into ActivityNotFoundException, so
                    // both failure paths share the one fallback below.
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                    // Without a store app nothing opens the market link, so the web listing is used.
                    if (intent.resolveActivity(getPackageManager()) == null) throw new ActivityNotFoundException();
                } catch (android.content.ActivityNotFoundException anfe) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                }
            } else {
                intent = new Intent(this, MainActivity.class);
            }
            // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity on top of its task instead
            // of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // FLAG_CANCEL_CURRENT with request code 0 cancels the earlier pending intent, so only
            // the latest tap target stays valid.
            PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            buildAndNotify(title, message, time, pIntent, defaultSoundUri);
        }
    }

    private void buildAndNotify(String title, String message, long time, PendingIntent pIntent, Uri defaultSoundUri) {
        builder = new NotificationCompat.Builder(this).setAutoCancel(true).
                setContentTitle((CharSequence) title).
                setSound(defaultSoundUri).
                setWhen(time).
                setAutoCancel(true).
                setSmallIcon(R.drawable.ic_notification).
                setContentText((CharSequence) message).setColor(ContextCompat.getColor(getApplicationContext(), R.color.logo));
        // BigTextStyle lets the full body show when the notification is expanded.
        style = new NotificationCompat.BigTextStyle();
        style.bigText(message);
        style.setBigContentTitle(title);
        builder.setContentIntent(pIntent);
        builder.setStyle(style);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 100 makes each new message replace the previous notification instead of
        // adding another.
        notificationManager.notify(100, builder.build());
    }
}
