package app.notch;

import android.animation.ValueAnimator;
import android.os.Build;
import android.view.View;

/**
 * Stops a view's blur-in animation (API 31+) and takes the blur off the view. Kind 0 belongs to
 * a transition session, kind 1 to an island transition session; both cancel the same way.
 */
public final class ViewAnimationCanceller implements Cancelable {
    public final ValueAnimator animator;
    public final View view;
    public final int kind;

    public ViewAnimationCanceller(ValueAnimator animator, View view, int kind) {
        this.animator = animator;
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void cancel() {
        animator.cancel();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            view.setRenderEffect(null);
        }
    }
}
