/*
 * Runs a voice-recording dialog with one button that moves through three taps: start recording,
 * stop it, then send. RecordingService does the recording; it is started with the target file path
 * and stopped on the stop tap or when the dialog closes. A Chronometer measures the length and
 * drives an animated status text. On send, the callback gets the file path and the length as
 * mm:ss. The context passed in must be an Activity, because its window is used to keep the screen
 * on while recording.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;

import com.zalvabex.chatstranger.R;
import com.zalvabex.chatstranger.service.record.RecordingService;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class VoiceRecorderDialog {

    private Context context;
    private Intent serviceIntent;
    private String filePath;
    private long startTime = 0L;
    private long elapsedTime;

    private boolean isStarted = false;
    private Chronometer chronometer = null;
    private FloatingActionButton recordButton;
    private TextView statusText;
    private boolean isStopping = false;
    /**
     * Cycles through 0, 1 and 2 to add one, two or three dots to the status text.
     */
    private int dotCount = 0;

    public void showRecordDialog(Context context, String filename, final RecordingCallback callback) {
        filePath = RecordingFiles.getRecordingPath(filename);
        this.context = context;
        serviceIntent = new Intent(this.context, RecordingService.class);

        View v = LayoutInflater.from(context).inflate(R.layout.dialog_record_voice, null);
        // The dismiss listener runs however the dialog closes, including through its cancel
        // button. It stops the service and timer and lets the screen sleep again.
        final MaterialDialog dialog = new MaterialDialog.Builder(context)
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        VoiceRecorderDialog.this.context.stopService(serviceIntent);
                        chronometer.stop();
                        ((Activity) VoiceRecorderDialog.this.context).getWindow()
                                .clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                })
                .positiveText(this.context.getString(R.string.cancel))
                .customView(v, false)
                .canceledOnTouchOutside(false)
                .show();

        recordButton = (FloatingActionButton) ButterKnife.findById(v, R.id.btnRecord);
        chronometer = (Chronometer) ButterKnife.findById(v, android.support.design.R.id.chronometer);
        statusText = (TextView) ButterKnife.findById(v, R.id.recording_status_text);

        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is the third tap: the stop tap already set isStopping, so this one reports
                // the recording and closes the dialog.
                if (isStopping) {
                    SimpleDateFormat sdf = new SimpleDateFormat("mm:ss", Locale.getDefault());
                    // The milliseconds recorded up to the stop tap, formatted as mm:ss in UTC so
                    // the time zone adds nothing.
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    // For example, a stop tap 75000 ms after the start gives "01:15".
                    callback.onRecordingFinished(filePath, sdf.format(elapsedTime));
                    dialog.dismiss();
                } else {
                    // The first tap starts recording. The second tap, with isStarted already true,
                    // stops recording and saves the elapsed time.
                    if (!isStarted) {
                        setRecording(true);
                        recordButton.setImageResource(R.drawable.ic_media_pause);
                    } else {
                        isStopping = true;
                        // Measured from the base set when recording started, up to the moment of
                        // the stop tap.
                        elapsedTime = SystemClock.elapsedRealtime() - chronometer.getBase();
                        setRecording(false);
                        recordButton.setImageResource(R.drawable.ic_send_white_24dp);
                    }
                    // Set after either branch, though it only changes anything after the first
                    // tap.
                    isStarted = true;
                }
            }
        });
    }

    private void setRecording(boolean isRecording) {
        if (isRecording) {
            Toast.makeText(context, R.string.toast_recording_start, Toast.LENGTH_SHORT).show();
            // Resetting the base to now makes the chronometer, and the elapsed time taken later,
            // count from this tap.
            chronometer.setBase(SystemClock.elapsedRealtime());
            chronometer.start();
            chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer cArg) {
                    // Each tick shows one, two or three dots. After three, dotCount is set to -1
                    // so the increment below brings it back to 0.
                    if (dotCount == 0)
                        statusText.setText(VoiceRecorderDialog.this.context.getString(R.string.record_in_progress) + ".");
                    else if (dotCount == 1)
                        statusText.setText(VoiceRecorderDialog.this.context.getString(R.string.record_in_progress) + "..");
                    else if (dotCount == 2) {
                        statusText.setText(VoiceRecorderDialog.this.context.getString(R.string.record_in_progress) + "...");
                        dotCount = -1;
                    }
                    ++dotCount;
                }
            });
            // The service takes the target file from the path_file extra.
            serviceIntent.putExtra("path_file", filePath);
            context.startService(serviceIntent);
            ( (Activity ) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // Shows the first dot at once and moves dotCount to 1, so the first tick shows two
            // dots.
            statusText.setText(context.getString(R.string.record_in_progress) + ".");
            ++dotCount;
        } else {
            // Stopping the service ends the recording, and the dialog then waits for the send tap.
            chronometer.stop();
            statusText.setText(context.getString(R.string.send_the_record));
            context.stopService(serviceIntent);
            ( (Activity ) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public interface RecordingCallback {
        void onRecordingFinished(String filePath, String time);
    }
}
