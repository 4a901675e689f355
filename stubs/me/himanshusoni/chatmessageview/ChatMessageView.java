/*
 * Stand-in for the chat bubble library, which is not served: a RelativeLayout that holds its
 * children on a rounded bubble, drawn in its colour, and in its pressed colour while selected.
 */
package me.himanshusoni.chatmessageview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ChatMessageView extends RelativeLayout {

    private final GradientDrawable bubble = new GradientDrawable();
    private int color = Color.parseColor("#E4E6EB");
    private int pressedColor = Color.parseColor("#BCC0C4");
    private boolean select;

    public ChatMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bubble.setCornerRadius(16 * getResources().getDisplayMetrics().density);
        setBackground(bubble);
        update();
    }

    /**
     * Sets the bubble's colour and its colour while selected.
     */
    public void a(int color, int pressedColor) {
        this.color = color;
        this.pressedColor = pressedColor;
        update();
    }

    public void setSelect(boolean select) {
        this.select = select;
        update();
    }

    private void update() {
        bubble.setColor(select ? pressedColor : color);
        invalidate();
    }
}
