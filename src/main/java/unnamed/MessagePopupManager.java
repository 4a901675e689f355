/*
 * Shows a short-lived popup bubble for a chat message over a parent view and keeps one status-bar
 * notification that lists recent messages. showMessage builds the popup on its first call and
 * reuses it after that. It picks the left bubble for the stranger's messages or the right one for
 * the user's own, and restarts a 3.5 second dismiss timer. It then appends the message to the
 * caller's list and rebuilds the notification text from that list. The notification manager,
 * builder and style are likewise created once and reused, and getInstance keeps one shared
 * instance.
 */
package unnamed;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalvabex.chatstranger.R;
import com.zalvabex.chatstranger.ui.MainActivity;

import java.util.List;

import me.himanshusoni.chatmessageview.ChatMessageView;

public class MessagePopupManager {

    private static MessagePopupManager instance;

    private PopupWindow popupWindow;
    private ChatMessageView leftMessageView;
    private ChatMessageView rightMessageView;
    private TextView leftTextView;
    private TextView rightTextView;
    /**
     * Bound to the Looper of the thread that builds the instance, so the dismiss timer runs on
     * that thread, which must have a Looper.
     */
    private Handler handler = new Handler();
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    private NotificationCompat.BigTextStyle bigTextStyle;

    public static MessagePopupManager getInstance() {
        if (instance == null) instance = new MessagePopupManager();
        return instance;
    }

    /**
     * Exceptions from dismiss are swallowed, so a popup whose window is already gone does not
     * crash the timer.
     */
    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                popupWindow.dismiss();
            } catch (Exception ignored) {
            }
        }
    };

    /**
     * The list belongs to the caller and grows by one on each call. parentView must already be
     * laid out, because its width sets the popup's width and offset.
     */
    public void showMessage(final List<String> list, final Context context, View parentView,
                            String message, boolean sentByStranger) {
        if (context == null) return;

        // Runs only on the first call, so the width computed here and the context captured by the
        // click listeners stay fixed for all later calls.
        if (popupWindow == null) {
            int width = Utils.getScreenWidth(context);
            popupWindow = new PopupWindow(context);
            View view = LayoutInflater.from(context).inflate(R.layout.popup_content, null);
            popupWindow.setContentView(view);
            popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            // Leaves a margin equal to the parent's width on each side. For example, a 1080 px
            // screen and a 100 px parent give an 880 px popup.
            popupWindow.setWidth(width - parentView.getWidth() * 2);
            popupWindow.setAnimationStyle(R.style.animationpopup);
            leftMessageView = (ChatMessageView) ButterKnife.findById(view, R.id.chatMessageViewLeft);
            rightMessageView = (ChatMessageView) ButterKnife.findById(view, R.id.chatMessageViewRight);
            leftTextView = (TextView) ButterKnife.findById(view, R.id.tvMsgLeft);
            rightTextView = (TextView) ButterKnife.findById(view, R.id.tvMsgRight);
            leftMessageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.openApp(context);
                }
            });
            rightMessageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.openApp(context);
                }
            });
        }

        // The same HTML-rendered text goes into both bubbles; the visibility set below decides
        // which one shows.
        Spanned spanned = Utils.fromHtml(message);
        leftTextView.setText(spanned);
        rightTextView.setText(spanned);
        // Uses a fully transparent background, so only the bubble layout is drawn.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));

        // Stranger messages are placed from the left edge and the user's own from the right edge.
        // Both are offset by the parent's width plus 10 px and sit 20 px from the top, and
        // failures to show are ignored.
        if (sentByStranger) {
            leftMessageView.setVisibility(View.VISIBLE);
            rightMessageView.setVisibility(View.GONE);
            try {
                popupWindow.showAtLocation(parentView, Gravity.START
                        | Gravity.TOP, parentView.getWidth() + 10, 20);
            } catch (Exception ignored) {
            }
        } else {
            leftMessageView.setVisibility(View.GONE);
            rightMessageView.setVisibility(View.VISIBLE);
            try {
                popupWindow.showAtLocation(parentView, Gravity.END
                        | Gravity.TOP, parentView.getWidth() + 10, 20);
            } catch (Exception ignored) {
            }
        }

        list.add(message);
        // Removing the pending dismiss first makes each new message restart the 3.5 second
        // countdown, so an earlier message's timer cannot close the popup early.
        handler.removeCallbacks(dismissRunnable);
        handler.postDelayed(dismissRunnable, 3500);

        // Lists at most the first five messages in the list, joined with <br>, and adds a bold "+N
        // more" line beyond that. For example, seven messages show the first five and then "+2
        // more". list.get(0) cannot fail because the add above leaves at least one entry.
        final StringBuilder builder = new StringBuilder();
        builder.append(list.get(0));
        for (int i = 1; i < list.size(); i++) {
            if (i < 5) builder.append("<br>").append(list.get(i));
        }
        if (list.size() > 5) {
            builder.append("<br><b>+" + (list.size() - 5) + " more</b>");
        }

        showNotification(context, builder.toString());
    }

    private void showNotification(Context context, String message) {
        // The manager, builder and style are built together on the first call. The content intent
        // brings MainActivity back to the top instead of stacking a new copy, and the like action
        // broadcasts an Intent with action "like".
        if (notificationManager == null || notificationBuilder == null || bigTextStyle == null) {
            notificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent notificationIntent = new Intent(context, MainActivity.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent likeIntent = PendingIntent.getBroadcast(context, 0, new Intent("like"), 0);

            notificationBuilder = new NotificationCompat.Builder(context);
            notificationBuilder.setWhen(System.currentTimeMillis());
            notificationBuilder.setSmallIcon(R.drawable.ic_notification);
            notificationBuilder.setColor(ContextCompat.getColor(context, R.color.logo));
            notificationBuilder.setContentTitle(context.getString(R.string.app_name));
            notificationBuilder.setAutoCancel(true);
            bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.setBigContentTitle(context.getString(R.string.app_name));

            notificationBuilder.setContentIntent(pendingIntent);
            notificationBuilder.setStyle(bigTextStyle);
            notificationBuilder.addAction(new NotificationCompat.Action(R.drawable.ic_thumb_up_white_24dp,
                    context.getString(R.string.like).toUpperCase(), likeIntent));
        }

        // Both the expanded and the collapsed text get the rendered HTML.
        bigTextStyle.bigText(Utils.fromHtml(message));
        notificationBuilder.setContentText(Utils.fromHtml(message));

        // The fixed id makes each call replace the previous notification instead of adding a new
        // one.
        notificationManager.notify(1336, notificationBuilder.build());
    }

    /**
     * Dismisses the popup only when it is showing and a non-null context is passed.
     */
    public void dismissPopup(Context context) {
        if (popupWindow != null && popupWindow.isShowing()) {
            if (context != null) popupWindow.dismiss();
        }
    }

}
