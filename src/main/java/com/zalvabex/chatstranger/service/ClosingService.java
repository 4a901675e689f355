package com.zalvabex.chatstranger.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Runs beside MainActivity to hear when the user removes the app's task: it then tells the
 * activity to release the chat (REMOVE_LISTENER) and stops.
 */
public class ClosingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("REMOVE_LISTENER"));
        stopSelf();
    }
}
