/*
 * Stand-in for the photo-picker library, which is not served: start() asks the system for one
 * image with the request code, and getSelectedPaths reads the chosen file's path from the result.
 * The system's picker has its own colours and mode, so those setters change nothing.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

public class PhotoPicker {

    private final Activity activity;
    private int requestCode;
    private boolean multipleMode;

    private PhotoPicker(Activity activity) {
        this.activity = activity;
    }

    public static PhotoPicker with(Activity activity) {
        return new PhotoPicker(activity);
    }

    public PhotoPicker setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PhotoPicker setPrimaryColor(int color) {
        return this;
    }

    public PhotoPicker setAccentColor(int color) {
        return this;
    }

    public PhotoPicker setDarkColor(int color) {
        return this;
    }

    public PhotoPicker setMaxSelection(int count) {
        return this;
    }

    public PhotoPicker setMode(int mode) {
        return this;
    }

    public PhotoPicker setMultipleMode(boolean multipleMode) {
        this.multipleMode = multipleMode;
        return this;
    }

    public PhotoPicker setSelectedImages(ArrayList<String> paths) {
        return this;
    }

    public void start() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multipleMode);
        activity.startActivityForResult(intent, requestCode);
    }

    public static ArrayList<String> getSelectedPaths(Intent data) {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(data.getData().getPath());
        return paths;
    }
}
