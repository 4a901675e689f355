/*
 * Runs a floating chat-head overlay as a foreground service that counts incoming messages and pops
 * each one up. The first onStartCommand inflates the widget, places it through ChatHeadManager at
 * the saved position and shows the first message; later starts only raise the counter and show
 * another popup. ChatHeadManager callbacks keep posX, posY and rightSide up to date and switch
 * which counter is visible. When the head is removed, the position is saved and the service stops.
 * AppPreferences holds the position between runs.
 */
package com.zalvabex.chatstranger.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalvabex.chatstranger.R;
import com.zalvabex.chatstranger.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppPreferences;
import unnamed.ChatHeadManager;
import unnamed.MessagePopupManager;
import unnamed.OnChatHeadMoveListener;
import unnamed.OnChatHeadRemovedListener;
import unnamed.OnChatHeadSideListener;
import unnamed.OnChatHeadTouchListener;
import unnamed.Utils;

public class ChatHeadService extends Service implements OnChatHeadRemovedListener, OnChatHeadSideListener, OnChatHeadMoveListener, OnChatHeadTouchListener {
    /**
     * Both counters always hold the same number; onSideChanged decides which of them is visible.
     */
    TextView leftCount;
    TextView rightCount;
    FrameLayout iconLayout;
    private ChatHeadManager chatHeadManager;
    private List<String> messages;
    /**
     * Starts at 1 because the intent that creates the head already carries one message; each later
     * start adds one.
     */
    int messageCount = 1;
    /**
     * Position written back on removal; loaded from AppPreferences at creation and reloaded before
     * each move is saved.
     */
    int posX;
    int posY;
    /**
     * Current side of the head, passed to every showMessage call; starts true.
     */
    boolean rightSide = true;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        int returnValue;
        // A non-null manager means the head already exists, so this start only records another
        // message.
        if (chatHeadManager != null) {
            messageCount++;
            updateCounters();
            MessagePopupManager.getInstance().showMessage(messages, getApplicationContext(), iconLayout, intent.getStringExtra("msg"), rightSide);
            // Once running, later starts return START_STICKY, so a killed service is recreated
            // without this intent being redelivered.
            returnValue = START_STICKY;
        } else {
            messages = new ArrayList<>();
            View iconView = LayoutInflater.from(this).inflate(R.layout.widget_chathead, null, false);
            leftCount = ButterKnife.findById(iconView, R.id.tvNumMsgLeft);
            rightCount = ButterKnife.findById(iconView, R.id.tvNumMsgRight);
            iconLayout = ButterKnife.findById(iconView, R.id.icon);
            updateCounters();
            iconView.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.openApp(getApplicationContext());
                }
            });
            DisplayMetrics metrics = new DisplayMetrics();
            ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
            this.chatHeadManager = new ChatHeadManager(this, this);
            this.chatHeadManager.setFixedTrashIcon(R.drawable.ic_trash_fixed);
            this.chatHeadManager.setActionTrashIcon(R.drawable.ic_trash_action);
            ChatHeadManager.Options params = new ChatHeadManager.Options();
            posX = AppPreferences.getInstance(getApplicationContext()).getX();
            posY = AppPreferences.getInstance(getApplicationContext()).getY();
            // The margin is 10 dp converted to pixels, so a density of 2.0 gives 20.
            params.margin = (int) (((float) 10) * metrics.density);
            // A zero X is treated as no saved position, and the manager's default placement is
            // used.
            if (posX != 0) {
                // Shift the saved position inward by the margin
                if (posX < 0) {
                    // With a 20 px margin, a saved X of -300 becomes -280 and a saved X of 500
                    // becomes 480; a positive X also shows the left counter.
                    posX += params.margin;
                } else {
                    posX -= params.margin;
                    showLeftCounter();
                }
                params.initialX = posX;
                params.initialY = posY;
            }
            this.chatHeadManager.addChatHead(iconView, params, this, this, this);
            // Promotes the service to the foreground with an ongoing notification, which onDestroy
            // removes with stopForeground(true).
            startForeground(241195, buildNotification());
            // The first popup is posted to the icon's queue, so it runs after addChatHead has
            // returned and the icon view is attached.
            iconLayout.post(new Runnable() {
                @Override
                public void run() {
                    MessagePopupManager.getInstance().showMessage(messages, getApplicationContext(), iconLayout, intent.getStringExtra("msg"), rightSide);
                }
            });
            // START_REDELIVER_INTENT on the first start means a killed service is restarted with
            // this same intent, which rebuilds the head with the same message.
            returnValue = START_REDELIVER_INTENT;
        }
        return returnValue;
    }

    private void updateCounters() {
        leftCount.setText(String.valueOf(messageCount));
        rightCount.setText(String.valueOf(messageCount));
    }

    @Override
    public void onDestroy() {
        // The head is taken off screen before the service itself is torn down.
        removeChatHead();
        super.onDestroy();
        stopForeground(true);
    }

    @Override
    public void onChatHeadRemoved() {
        // Saves posX/posY, which onMoved set to the position stored before the latest drag, then
        // stops the service so onDestroy runs.
        AppPreferences.getInstance(getApplicationContext()).setX(posX);
        AppPreferences.getInstance(getApplicationContext()).setY(posY);
        stopSelf();
    }

    /**
     * Guarded by a null check and clears the manager, so a second call, or a call when no head was
     * created, does nothing.
     */
    private void removeChatHead() {
        if (chatHeadManager != null) {
            chatHeadManager.removeAll();
            chatHeadManager = null;
        }
    }

    @Override
    public void onMoved(int startX, int startY) {
        // Loads the previously saved position into posX/posY before overwriting the stored values
        // with the new coordinates, so the fields stay one move behind the preferences.
        posX = AppPreferences.getInstance(getApplicationContext()).getX();
        posY = AppPreferences.getInstance(getApplicationContext()).getY();
        AppPreferences.getInstance(getApplicationContext()).setX(startX);
        AppPreferences.getInstance(getApplicationContext()).setY(startY);
    }

    @Override
    public void onTouchStarted() {
        // Any touch on the head closes the open message popup.
        MessagePopupManager.getInstance().dismissPopup(getApplicationContext());
    }

    private Notification buildNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setColor(ContextCompat.getColor(getApplicationContext(), R.color.logo));
        builder.setContentTitle((CharSequence) getString(R.string.app_name));
        builder.setContentText(getString(R.string.running));
        builder.setOngoing(true);
        // -2 is PRIORITY_MIN, the lowest notification priority.
        builder.setPriority(-2);
        builder.setCategory("service");
        // Tapping the notification opens MainActivity.
        builder.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));
        return builder.build();
    }

    private void showLeftCounter() {
        leftCount.setVisibility(View.VISIBLE);
        rightCount.setVisibility(View.GONE);
    }

    private void showRightCounter() {
        leftCount.setVisibility(View.GONE);
        rightCount.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSideChanged(boolean right) {
        rightSide = right;
        if (right) {
            showRightCounter();
        } else {
            showLeftCounter();
        }
    }
}
