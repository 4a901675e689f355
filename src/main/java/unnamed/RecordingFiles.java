/*
 * Builds file paths in a SoundRecorder folder on external storage, creating the folder when it is
 * missing, and deletes that folder with all its contents.
 */
package unnamed;

import android.os.Environment;

import java.io.File;

public class RecordingFiles {
    public static String getRecordingPath(String fileName) {
        File file = new File(Environment.getExternalStorageDirectory() + "/SoundRecorder");
        if (!file.exists()) {
            file.mkdir();
        }

        // Appends .mp4, so "abc" becomes SoundRecorder/abc.mp4.
        fileName = fileName += ".mp4";
        return (Environment.getExternalStorageDirectory().getAbsolutePath() + "/SoundRecorder/"
                + fileName);
    }

    public static void deleteRecordings() {
        final File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/SoundRecorder");
        deleteRecursively(dir);
    }

    /**
     * Works depth first and removes children before their directory, because a directory that
     * still has entries cannot be deleted.
     */
    public static void deleteRecursively(File dir) {
        if (dir.isDirectory())
            for (File file : dir.listFiles())
                deleteRecursively(file);
        dir.delete();
    }
}
