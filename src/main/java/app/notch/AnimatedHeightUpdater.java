/*
 * Grows a view in step with a float animator: each frame scales the stored height and top margin
 * by the animated value, reapplies the layout params, and uses that same value as the view's
 * alpha.
 */
package app.notch;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

public final class AnimatedHeightUpdater implements ValueAnimator.AnimatorUpdateListener {

    public final View view;
    public final int targetHeight;
    public final int targetMargin;
    public AnimatedHeightUpdater(View view, int targetHeight, int targetMargin) {
        this.view = view;
        this.targetHeight = targetHeight;
        this.targetMargin = targetMargin;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        // Needs a float-valued animator, since other value types throw ClassCastException here. At
        // 0.5 with targetHeight 200, the height becomes 100 and the alpha 0.5.
        float progress = (float) animator.getAnimatedValue();
        View targetView = this.view;
        ViewGroup.LayoutParams layoutParams = targetView.getLayoutParams();
        layoutParams.height = Math.round(((float) this.targetHeight) * progress);
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = Math.round(((float) this.targetMargin) * progress);
        }
        targetView.setLayoutParams(layoutParams);
        targetView.setAlpha(progress);
    }
}
