package app.notch;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * A scroll indicator that fades in and out over its host view. animationState: 0 hidden,
 * 1 fading in, 2 shown, 3 fading out.
 */
public abstract class SpringAnimator {
    public final View hostView;
    public final ValueAnimator showHideAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
    public int animationState;

    protected SpringAnimator(View hostView) {
        this.hostView = hostView;
        showHideAnimator.addListener(new AnimatorListener(this));
    }

    /** Moves the indicator to a visibility state (0 hidden) and redraws the host. */
    public abstract void setState(int state);
}
