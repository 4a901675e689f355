/*
 * Plays an animation resource on a view; when it ends, the animation is cleared from the view and
 * an optional callback runs.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class AnimationHelper {

    public static void animateView(Context context, final View view, int anim, final AnimationCallback callback) {
        Animation animation = AnimationUtils.loadAnimation(context, anim);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Detaches the finished animation from the view before the callback runs. A null
                // callback is allowed and is skipped.
                view.clearAnimation();
                if (callback != null) {
                    callback.onAnimationDone();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        view.startAnimation(animation);
    }

    public interface AnimationCallback {
        void onAnimationDone();
    }
}
