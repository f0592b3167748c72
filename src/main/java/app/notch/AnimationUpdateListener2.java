/*
 * Moves a view horizontally from a ValueAnimator's animated float, and kind picks one of three
 * behaviours at construction. Each branch first checks that the animation still belongs to its
 * owner, so frames from a replaced or stopped animator leave the view alone. The default branch
 * also fires its owner's completion once, near the end of the animation.
 */
package app.notch;

import android.animation.ValueAnimator;
import android.view.View;

public final class AnimationUpdateListener2 implements ValueAnimator.AnimatorUpdateListener {
    /**
     * 0 selects the auto-hide branch, 1 the slide branch, and any other value the default branch.
     */
    public final int kind;
    public final AutoCloseable target;
    public final Object value;
    /**
     * Kept untyped so each branch can cast it; in the default branch it holds a
     * TouchSequenceState, not a View.
     */
    public final Object view;

    public AnimationUpdateListener2(AutoCloseable target, Object value, Object view, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
        this.view = view;
    }

    @Override  // android.animation.ValueAnimator$AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator animator) {
        switch(this.kind) {
            case 0: {
                NotchAutoHideController controller = (NotchAutoHideController)this.target;
                // Compares the controller's current animator with the one captured at
                // construction, not with the animator making this call.
                if((controller.isAutoHideAvailable()) && controller.animator == ((ValueAnimator)this.value)) {
                    ((View)this.view).setTranslationX(((float)(((Float)animator.getAnimatedValue()))));
                }

                return;
            }
            case 1: {
                NotchBinder binder = (NotchBinder)this.target;
                SlideAnimationState state = (SlideAnimationState)this.value;
                if((binder.isCurrentSlide(state)) && animator.isRunning()) {
                    // Linear interpolation: startX 0, endX 200 and an animated value of 0.5 give a
                    // translation of 100.
                    float startX = state.startX;
                    ((View)this.view).setTranslationX((state.endX - startX) * (((float)(((Float)animator.getAnimatedValue())))) + startX);
                }

                return;
            }
            default: {
                AnimationState state = (AnimationState)this.value;
                NativeReturnOwner owner = (NativeReturnOwner)this.target;
                if((owner.isCurrent(state)) && animator.isRunning()) {
                    float fraction = ((float)(((Float)animator.getAnimatedValue())));
                    View targetView = state.view;
                    float endX = state.endX;
                    float startX = state.startX;
                    targetView.setTranslationX((endX - startX) * fraction + startX);
                    AnimationController controller = owner.controller;
                    TouchSequenceState sequence = (TouchSequenceState)this.view;
                    // completed is set before the flush, so the listeners are flushed at most
                    // once: on the first frame at or past 0.9 while the target is disabled.
                    if(!controller.isTargetEnabled(sequence.owner) && !(fraction < 0.9f) && !owner.completed) {
                        owner.completed = true;
                        owner.flushListeners(sequence);
                    }
                }

                return;
            }
        }
    }
}
