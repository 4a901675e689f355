package com.zalvabex.chatstranger.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The round picture of the stranger that marks a message as seen.
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
