package com.zalvabex.chatstranger.view.elayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Folds its content away: collapsed it is gone, expanded it shows at its full height. Unless told
 * not to, it slides open or shut.
 */
public class MyLayout extends FrameLayout {

    private static final int DURATION = 200;

    private ValueAnimator animator;

    public MyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void expand() {
        expand(true);
    }

    public void collapse() {
        collapse(true);
    }

    public void expand(boolean animate) {
        if (animator != null) animator.cancel();
        setVisibility(VISIBLE);
        if (animate) {
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            measure(unspecified, unspecified);
            slide(0, getMeasuredHeight(), VISIBLE);
        }
    }

    public void collapse(boolean animate) {
        if (animator != null) animator.cancel();
        if (animate && getVisibility() == VISIBLE) {
            slide(getHeight(), 0, GONE);
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * Moves the height from one value to the other, then leaves the layout at its own height with
     * the given visibility.
     */
    private void slide(int from, int to, final int visibility) {
        animator = ValueAnimator.ofInt(from, to).setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                getLayoutParams().height = (Integer) animation.getAnimatedValue();
                requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                setVisibility(visibility);
                requestLayout();
            }
        });
        animator.start();
    }
}
