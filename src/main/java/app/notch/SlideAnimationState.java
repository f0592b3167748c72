/*
 * Holds the endpoints of one horizontal slide between two views, plus the animator and pending
 * flag its user sets.
 */
package app.notch;

import android.animation.ValueAnimator;
import android.view.View;

public final class SlideAnimationState {
    public final View fromView;
    public final float endX;
    public boolean pending;
    public ValueAnimator animator;
    public final SelectionState owner;
    public final float startX;
    public final View toView;

    public SlideAnimationState(SelectionState completionContinuation, View fromView, View toView, float endX) {
        this.owner = completionContinuation;
        this.fromView = fromView;
        this.toView = toView;
        this.endX = endX;
        // Read from fromView's current translationX, so build this before fromView moves; a null
        // fromView throws.
        this.startX = fromView.getTranslationX();
    }
}
