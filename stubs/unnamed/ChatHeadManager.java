/*
 * Stand-in for the chat-head library, which is not served: one head view in an overlay window,
 * dragged by touch, coming to rest against the nearer side of the screen when let go, and removed
 * when dropped on the trash that shows at the bottom while it is dragged. Positions are measured
 * from the top and from the screen's centre, as the head stands flush with a side; a head rests
 * the margin inside that.
 */
package unnamed;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class ChatHeadManager {

    public static class Options {
        public int margin;
        public int initialX;
        public int initialY;
    }

    private final Context context;
    private final WindowManager windowManager;
    private final OnChatHeadRemovedListener removedListener;
    private final List<View> views = new ArrayList<>();
    private int fixedTrashIcon;
    private int actionTrashIcon;

    public ChatHeadManager(Context context, OnChatHeadRemovedListener removedListener) {
        this.context = context;
        this.removedListener = removedListener;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public void setFixedTrashIcon(int resId) {
        fixedTrashIcon = resId;
    }

    public void setActionTrashIcon(int resId) {
        actionTrashIcon = resId;
    }

    /**
     * Shows the head at the options' position, or against the right side when initialX is 0.
     */
    public void addChatHead(View head, Options options, final OnChatHeadSideListener sideListener,
                            final OnChatHeadMoveListener moveListener,
                            final OnChatHeadTouchListener touchListener) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        head.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        final int size = head.getMeasuredWidth();
        final int flush = metrics.widthPixels / 2 - size / 2;
        final int margin = options.margin;
        final WindowManager.LayoutParams params = overlayParams(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        params.x = options.initialX == 0 ? flush - margin : options.initialX;
        params.y = options.initialY;

        final ImageView trash = new ImageView(context);
        trash.setImageResource(fixedTrashIcon);
        trash.setVisibility(View.GONE);
        WindowManager.LayoutParams trashParams = overlayParams(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        trashParams.y = margin;
        add(trash, trashParams);
        add(head, params);

        final int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        head.setOnTouchListener(new View.OnTouchListener() {
            private float downX;
            private float downY;
            private int startX;
            private int startY;
            private boolean dragged;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int dx = (int) (event.getRawX() - downX);
                int dy = (int) (event.getRawY() - downY);
                boolean overTrash = event.getRawY() > metrics.heightPixels - 2 * size
                        && Math.abs(event.getRawX() - metrics.widthPixels / 2f) < size;
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        startX = params.x;
                        startY = params.y;
                        dragged = false;
                        touchListener.onTouchStarted();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        dragged |= Math.abs(dx) + Math.abs(dy) > touchSlop;
                        if (dragged) {
                            params.x = startX + dx;
                            params.y = startY + dy;
                            windowManager.updateViewLayout(view, params);
                            trash.setVisibility(View.VISIBLE);
                            trash.setImageResource(overTrash ? actionTrashIcon : fixedTrashIcon);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        trash.setVisibility(View.GONE);
                        if (!dragged) {
                            view.performClick();
                        } else if (overTrash) {
                            removeAll();
                            removedListener.onChatHeadRemoved();
                        } else {
                            boolean right = params.x >= 0;
                            params.x = right ? flush - margin : margin - flush;
                            windowManager.updateViewLayout(view, params);
                            sideListener.onSideChanged(right);
                            moveListener.onMoved(right ? flush : -flush, params.y);
                        }
                        break;
                    default:
                        return false;
                }
                return true;
            }
        });
    }

    public void removeAll() {
        for (View view : views) {
            windowManager.removeView(view);
        }
        views.clear();
    }

    private void add(View view, WindowManager.LayoutParams params) {
        windowManager.addView(view, params);
        views.add(view);
    }

    @SuppressWarnings("deprecation")
    private static WindowManager.LayoutParams overlayParams(int gravity) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = gravity;
        return params;
    }
}
