package notch;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.zentenix.notchscreenview.customviews.GradientBorderAnimation;

/** Animator listener whose target and behaviour are picked by kind. */
public final class AnimatorStateListener extends AnimatorListenerAdapter {
    public final Object target;
    public final int kind;

    public AnimatorStateListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (kind == 12) {
            // An ended or cancelled border rotation leaves the gradient at its start angle.
            GradientBorderAnimation border = (GradientBorderAnimation) target;
            border.sweepAngle = 270.0F;
            border.invalidate();
        }
    }
}
