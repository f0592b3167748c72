/*
 * Manages a view's layer type and transition alpha across an animation, and keeps that alpha in a
 * view tag between onClear and onFinish. On start it switches the view to layer type 2 only when
 * the view has overlapping rendering and layer type 0, and it remembers that it made the change.
 * On end it restores type 0 only in that case, and it resets alpha to 1 unless the animation ran
 * in reverse. The item callbacks do nothing.
 */
package app.notch;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.telrevia.cook.R;

public final class HardwareLayerListener extends AnimatorListenerAdapter implements LifecycleListener3 {
    /**
     * Set only by onAnimationStart when it changed the layer, so onAnimationEnd never resets a
     * layer type the view had set on its own.
     */
    public boolean layerChanged = false;
    public final View view;

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationEnd(Animator animator) {
        onAnimationEnd(animator, false);
    }

    @Override // android.animation.Animator.AnimatorListener
    public final void onAnimationEnd(Animator animator, boolean isReverse) {
        if (this.layerChanged) {
            this.view.setLayerType(0, null);
        }
        if (!isReverse) {
            // A reversed end keeps whatever alpha the animation left, whereas a cancel always
            // restores 1.
            this.view.setTransitionAlpha(1.0f);
        }
    }

    @Override
    public final void onClear() {
        float viewAlpha;
        View view = this.view;
        // A view whose visibility is not 0 is stored as alpha 0, whatever its actual transition
        // alpha is.
        if (view.getVisibility() == 0) {
            viewAlpha = view.getTransitionAlpha();
        } else {
            viewAlpha = 0.0f;
        }
        view.setTag(R.id.transition_pause_alpha, Float.valueOf(viewAlpha));
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationCancel(Animator animator) {
        this.view.setTransitionAlpha(1.0f);
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationStart(Animator animator) {
        View view = this.view;
        if (view.hasOverlappingRendering() && view.getLayerType() == 0) {
            this.layerChanged = true;
            view.setLayerType(2, null);
        }
    }

    @Override
    public final void onFinish() {
        this.view.setTag(R.id.transition_pause_alpha, null);
    }

    public HardwareLayerListener(View view) {
        this.view = view;
    }

    @Override
    public final void onItemAdded(Transition2 transition2) {
    }

    @Override
    public final void onItemChanged(Transition2 transition2) {
    }

    @Override
    public final void onItemDismissed(Transition2 transition2) {
    }

    @Override
    public final void onItemRemoved(Transition2 transition2) {
    }
}
