/*
 * Holds at most one MediaRecorder, stored in its only field, which is null whenever nothing is
 * recording. A start intent sets the recorder up and starts it only when none is held, so further
 * start intents while recording change nothing, and onDestroy stops and frees it.
 */
package com.zalvabex.chatstranger.service.record;

import android.app.Service;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.IBinder;

import java.io.IOException;

import unnamed.Logger;

/**
 * Records the microphone into the file named by the "path_file" extra, from its start until it
 * is stopped.
 */
public class RecordingService extends Service {

    private MediaRecorder recorder;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If prepare fails, the field is left null again, so a later start intent retries.
        if (recorder == null) {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(intent.getStringExtra("path_file"));
            try {
                recorder.prepare();
                recorder.start();
            } catch (IOException e) {
                Logger.log("cannot record", e);
                // Clearing the field keeps onDestroy from calling stop on a recorder that never
                // started.
                recorder.release();
                recorder = null;
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // Stopping right after the start leaves no valid file.
                Logger.log("nothing recorded", e);
            }
            // Release runs whether or not stop threw, so the recorder is freed in both cases.
            recorder.release();
            recorder = null;
        }
        super.onDestroy();
    }
}
