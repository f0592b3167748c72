/*
 * Shrinks a bottom-anchored container as a back gesture progresses, then returns it to full size.
 * Two dimension resources give the largest pixel distance by which the width and the height may
 * shrink. updateProgress eases the raw progress, turns it into scale factors and pivots the
 * container on its bottom edge. It also scales each direct child vertically so that the children
 * keep their aspect ratio. createRestoreAnimator builds an animation that brings every scale
 * changed by updateProgress back to 1.
 */
package app.notch;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.util.Property;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.math.MathUtils;

import com.telrevia.cook.R;

public final class BottomContainerBackAnimator extends BackAnimatorBase {
    /**
     * Largest shrink across the width, in pixels, at full progress; updateProgress divides it by
     * the current width to get a scale offset.
     */
    public final float maxScaleXDistance;
    public final float maxScaleYDistance;

    public BottomContainerBackAnimator(View container) {
        super(container);
        Resources resources = container.getResources();
        this.maxScaleXDistance =
                resources.getDimension(
                        R.dimen.m3_back_progress_bottom_container_max_scale_x_distance);
        this.maxScaleYDistance =
                resources.getDimension(
                        R.dimen.m3_back_progress_bottom_container_max_scale_y_distance);
    }

    /**
     * Children get only a Y animator because updateProgress changes only their Y scale. Each
     * playTogether call adds to the same set, so all of these animators start together.
     */
    public final AnimatorSet createRestoreAnimator() {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(this.view, (Property<View, Float>) View.SCALE_X, 1.0f),
                ObjectAnimator.ofFloat(this.view, (Property<View, Float>) View.SCALE_Y, 1.0f));
        if (this.view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) this.view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                animatorSet.playTogether(
                        ObjectAnimator.ofFloat(
                                viewGroup.getChildAt(i), (Property<View, Float>) View.SCALE_Y, 1.0f));
            }
        }
        animatorSet.setInterpolator(new AccelerateInterpolator2(1));
        return animatorSet;
    }

    public final void updateProgress(float backProgress) {
        float mappedProgress = this.interpolator.getInterpolation(backProgress);
        float viewWidth = this.view.getWidth();
        float viewHeight = this.view.getHeight();
        // A view that has not been laid out yet has zero size; returning here avoids dividing by
        // zero below.
        if (viewWidth <= 0.0f || viewHeight <= 0.0f) {
            return;
        }
        // Example: a 24 px shrink distance on a 480 px wide view gives 0.05, so scaleX is 0.95 at
        // full mapped progress and 0.975 at half progress.
        float xDistanceFraction = this.maxScaleXDistance / viewWidth;
        float yDistanceFraction = this.maxScaleYDistance / viewHeight;
        float xScaleOffset = MathUtils.lerp(0.0f, xDistanceFraction, mappedProgress);
        float yScaleOffset = MathUtils.lerp(0.0f, yDistanceFraction, mappedProgress);
        float scaleX = 1.0f - xScaleOffset;
        float scaleY = 1.0f - yScaleOffset;
        this.view.setScaleX(scaleX);
        // Pivoting on the bottom edge keeps the container's bottom fixed while it shrinks upward.
        this.view.setPivotY(viewHeight);
        this.view.setScaleY(scaleY);
        if (this.view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) this.view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                // The child pivot sits at the container's top, in the child's own coordinates. A
                // child Y scale of scaleX/scaleY cancels the parent's extra vertical squeeze, so
                // the child ends up scaled by scaleX on both axes. For example, parent scales of
                // 0.95 by 0.9 give the child a Y scale of 1.056, and 0.9 times 1.056 is 0.95. A
                // zero scaleY falls back to 1 to avoid dividing by zero.
                child.setPivotY(-child.getTop());
                child.setScaleY(scaleY != 0.0f ? scaleX / scaleY : 1.0f);
            }
        }
    }
}
