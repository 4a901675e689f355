/*
 * Tests photo and voice messages in a paired chat. For each one it checks the messages the
 * stranger receives, the rows shown, and the activities, dialogs and service that open. The
 * stranger receives media messages as JSON text, and json reads one key from them. image writes a
 * real PNG for the photo picker. await polls because image loading finishes off the test thread.
 * grant gives storage and audio permissions for the tests that record or delete files.
 */
package com.zalvabex.chatstranger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvabex.chatstranger.service.record.RecordingService;
import com.zalvabex.chatstranger.ui.PhotoActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import uk.co.senab.photoview.PhotoViewAttacher;

public class MediaTest extends AppTestCase {

    private void grant() {
        // Both permissions are granted on the application shadow, so the recording tests are not
        // stopped by a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    /** A portrait photo, taller than wide but less elongated than the screen. */
    private static File image() throws Exception {
        // A real 100 by 120 RGB image is written with ImageIO on the JVM, so decoders and loaders
        // have actual pixels to read.
        File file = File.createTempFile("photo", ".png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(100, 120,
                java.awt.image.BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** Glide loads on its own threads. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times, calling idle and then sleeping 20 ms, which is about ten seconds
        // in all. The final assert makes the test fail if the condition never becomes true.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static String json(StrangerClient stranger, int index, String key) throws Exception {
        // optString returns "" for a missing key and gives booleans as the text "true" or "false",
        // which is why the asserts compare strings.
        return new JSONObject(stranger.messages.get(index).getMessage()).optString(key);
    }

    @Test
    public void aPickedPhotoShowsAtOnceIsUploadedAndOpensInPhotoActivity() throws Exception {
        pair();
        activity.findViewById(R.id.ivPhoto).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The pick request uses request code 1010 and ACTION_GET_CONTENT, and the same intent is
        // answered with a file Uri as if the user had picked it.
        assertEquals(1010, pick.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File photo = image();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle();
        // A photo produces two messages. The first has sending "true" and the local path; the
        // second has sending "false" and points back to the first through message_id. The row then
        // shows the sent tick.
        assertEquals("true", json(stranger, 0, "sending"));
        assertEquals("file://" + photo.getPath(), "file://" + json(stranger, 0, "pathFile"));
        assertEquals("false", json(stranger, 1, "sending"));
        assertEquals(stranger.messages.get(0).getMsg_id(), json(stranger, 1, "message_id"));
        assertEquals(R.drawable.ic_tick_sent,
                shadowOf(((ImageView) row(1, R.id.ivTick)).getDrawable()).getCreatedFromResId());
        row(1, R.id.chatMessageView).performClick();
        assertEquals("file://" + photo.getPath(), shadowOf(activity).getNextStartedActivity().getStringExtra("url"));

        // The stranger's photo counts as loaded when row 2's tvTime label is gone, and await waits
        // for that.
        stranger.chat.sendImage(image().getPath());
        idle();
        later(50);
        final TextView label = (TextView) row(2, R.id.tvTime);
        await(() -> label.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, row(2, R.id.imageView).getVisibility());
        row(2, R.id.chatMessageView).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(json(stranger, 3, "url"), open.getStringExtra("url"));
        // The holder already bound at position 2 is rebound with position 3, the stranger's broken
        // photo. Its tvTime label must show again, so a reused holder does not keep the loaded
        // state.
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        RecyclerView.ViewHolder loaded = list.findViewHolderForAdapterPosition(2);
        stranger.chat.sendImage("/no/such/photo.png");
        idle();
        list.getAdapter().onBindViewHolder(loaded, 3);
        assertEquals(View.VISIBLE, loaded.itemView.findViewById(R.id.tvTime).getVisibility());

        // PhotoActivity is opened with the intent the row click produced. The portrait image must
        // end up FIT_CENTER, and the window must carry FLAG_SECURE.
        final PhotoActivity photoActivity = Robolectric.buildActivity(PhotoActivity.class, open).setup().get();
        await(() -> ((ProgressBar) photoActivity.findViewById(R.id.progressBar)).getVisibility() == View.GONE);
        assertEquals(ImageView.ScaleType.FIT_CENTER, ((PhotoViewAttacher) shadowOf(
                (View) photoActivity.findViewById(R.id.imageView)).getOnTouchListener()).getScaleType());
        assertTrue((photoActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
    }

    @Test
    public void aVoiceRecordIsRecordedSentAndPlayedOnBothSides() throws Exception {
        grant();
        pair();
        ((TextView) activity.findViewById(R.id.etMsg)).setText("");
        activity.findViewById(R.id.ivSend).performClick();
        View record = ShadowDialog.getLatestDialog().findViewById(R.id.btnRecord);
        record.performClick();
        assertEquals(activity.getString(R.string.toast_recording_start), ShadowToast.getTextOfLatestToast());
        Intent recording = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Another service may be started before the recorder, so if the first one is not
        // RecordingService the next one is taken.
        if (!recording.getComponent().getClassName().equals(RecordingService.class.getName())) {
            recording = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        String path = recording.getStringExtra("path_file");
        assertTrue(path.endsWith("/SoundRecorder/2.mp4"));
        ServiceController<RecordingService> service = Robolectric.buildService(RecordingService.class, recording)
                .create().startCommand(0, 1);
        // recorder is a private field, so it is read by reflection to reach its MediaRecorder
        // shadow.
        java.lang.reflect.Field field = RecordingService.class.getDeclaredField("recorder");
        field.setAccessible(true);
        ShadowMediaRecorder recorder = shadowOf((android.media.MediaRecorder) field.get(service.get()));
        assertEquals(path, recorder.getOutputPath());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        service.destroy();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());

        // Three bytes are written so that a file really exists at the recorded path when it is
        // sent.
        Files.write(new File(path).toPath(), new byte[]{1, 2, 3});
        TimeZone zone = TimeZone.getDefault();
        // The default time zone is changed during the second record and restored before idle, so
        // the change does not reach other tests. The row is still expected to show 00:04.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        later(4000);
        record.performClick();
        later(3000);
        record.performClick();
        TimeZone.setDefault(zone);
        idle();
        assertEquals("00:04", ((TextView) row(1, R.id.tvTime)).getText().toString());
        assertEquals(View.VISIBLE, row(1, R.id.layout_record).getVisibility());
        assertEquals("true", json(stranger, 0, "record"));
        String url = json(stranger, 1, "url");
        assertTrue(url.startsWith("file://"));

        // The player is told this source lasts 3000 ms, yet the dialog shows 00:04. This shows the
        // dialog takes the time from the message and not from the player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
        row(1, R.id.chatMessageView).performClick();
        idle();
        DialogFragment playback = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_playback");
        assertEquals("00:04", ((TextView) playback.getView().findViewById(R.id.tvTime)).getText().toString());
        FloatingActionButton play = playback.getView().findViewById(R.id.btnPlay);
        play.performClick();
        assertEquals(R.drawable.ic_media_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        playback.dismiss();
        idle();

        // The stranger's record carries "00:03", and the playback dialog shows exactly that text.
        stranger.chat.sendRecord(path, "00:03");
        idle();
        row(2, R.id.chatMessageView).performClick();
        idle();
        playback = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_playback");
        assertEquals("00:03", ((TextView) playback.getView().findViewById(R.id.tvTime)).getText().toString());
    }

    @Test
    public void withoutPermissionsNothingIsRecordedAndTheAnswerIsToasted() {
        pair();
        ((TextView) activity.findViewById(R.id.etMsg)).setText("");
        activity.findViewById(R.id.ivSend).performClick();
        idle();
        // Without permissions, the record dialog does not open and request code 1 asks for
        // RECORD_AUDIO as the second permission.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[1]);
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // -1 and 0 are PERMISSION_DENIED and PERMISSION_GRANTED. An empty result, as when the
        // request is cancelled, gives the denied toast.
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{-1, -1});
        assertEquals(activity.getString(R.string.permission_local_device_denied), ShadowToast.getTextOfLatestToast());
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{0, 0});
        assertEquals(activity.getString(R.string.permission_local_device_granted), ShadowToast.getTextOfLatestToast());
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertEquals(activity.getString(R.string.permission_local_device_denied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFileThatCannotBeUploadedShowsTheErrorOnTheStrangersRow() {
        pair();
        // A stranger's file that cannot be uploaded shows file_is_error in place of the row's
        // time.
        stranger.chat.sendImage("/no/such/photo.png");
        idle();
        assertEquals(activity.getString(R.string.file_is_error), ((TextView) row(1, R.id.tvTime)).getText().toString());
    }

    @Test
    public void releasingTheActivityDeletesTheRecordingsWhenPermissionsAreHeld() throws Exception {
        grant();
        launch();
        // A file is put into SoundRecorder so that destroying the activity can be seen removing
        // the whole folder.
        File folder = new File(Environment.getExternalStorageDirectory(), "SoundRecorder");
        folder.mkdirs();
        Files.write(new File(folder, "5.mp4").toPath(), new byte[]{1});
        controller.pause().stop().destroy();
        assertFalse(folder.exists());
    }
}
