/*
 * Base activity that builds three dialogs in onCreate (loading, chat over, reconnecting), shows
 * and hides them on request, and dismisses them in onDestroy. The chat-over dialog's button calls
 * the listener's onPositiveClick and the reconnecting dialog's button calls onNegativeClick.
 * checkPermissions asks for storage and audio access, and onRequestPermissionsResult answers the
 * request with a toast. The window is marked secure.
 */
package unnamed;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.WindowManager;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.zalvabex.chatstranger.R;

public class PermissionActivity extends BaseActivity {

    protected MaterialDialog loadingDialog;
    protected MaterialDialog messageDialog;
    protected MaterialDialog waitingDialog;

    /**
     * Must be set with setListener before either dialog button is pressed, because both click
     * handlers call it without a null check.
     */
    private DialogListener listener;

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The show methods use these dialogs without null checks, so they work only after onCreate
        // has run.
        initLoadingDialog();
        initMessageDialog();
        initWaitingDialog();
        // Keep the window content out of screenshots and recent-apps previews
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
    }

    public void initLoadingDialog() {
        loadingDialog = DialogFactory.createLoadingDialog(this);
    }

    public void initMessageDialog() {
        messageDialog = DialogFactory.createChatOverDialog(this, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog2, DialogAction dialogButton) {
                listener.onPositiveClick();
            }
        });
    }

    public void initWaitingDialog() {
        waitingDialog = DialogFactory.createReconnectingDialog(this, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog2, DialogAction dialogButton) {
                listener.onNegativeClick();
            }
        });
    }

    public void showLoading(boolean show) {
        if (show) {
            loadingDialog.show();
        } else {
            loadingDialog.dismiss();
        }
    }

    /**
     * The same dialog is reused, so each call replaces the text that was shown before.
     */
    public void showMessage(int messageId) {
        messageDialog.setContent(getString(messageId));
        messageDialog.show();
    }

    public void showWaiting() {
        waitingDialog.show();
    }

    /**
     * The null and isShowing checks let this run safely from onDestroy, even when a dialog was
     * never shown.
     */
    public void dismissDialogs() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }
    }

    public void dismissWaiting() {
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialogs are dismissed before super.onDestroy so they are not left attached to a
        // destroyed window.
        dismissDialogs();
        dismissWaiting();
        super.onDestroy();
    }

    /**
     * Returns true at once below Android M, or when both permissions are already granted.
     * Otherwise it starts an asynchronous request with code 1 and returns false, and the answer
     * arrives later in onRequestPermissionsResult, so callers must not treat false as a denial.
     */
    public boolean checkPermissions() {
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED
                        || checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(this,
                    new
                            String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission
                            .RECORD_AUDIO}, 1);
            granted = false;
        }
        return granted;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                           final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result, write storage, decides which toast is shown; an empty answer, from
        // a cancelled request, counts as denied. requestCode is not checked.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, getString(R.string.permission_local_device_granted), Toast
                    .LENGTH_SHORT).show();
        } else {
            Toast.makeText(this,
                    getString(R.string.permission_local_device_denied), Toast.LENGTH_SHORT).show();
        }
    }

    public interface DialogListener {
        void onPositiveClick();

        void onNegativeClick();
    }
}
