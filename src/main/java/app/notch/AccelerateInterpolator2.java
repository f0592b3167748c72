package app.notch;

import android.view.animation.Interpolator;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

/**
 * The material easing curves by kind: 0 fast-out-linear-in, 1 fast-out-slow-in, any other
 * linear-out-slow-in.
 */
public final class AccelerateInterpolator2 implements Interpolator {
    public final int kind;
    public final Interpolator curve;

    public AccelerateInterpolator2(int kind) {
        this.kind = kind;
        switch (kind) {
            case 0:
                curve = new FastOutLinearInInterpolator();
                break;
            case 1:
                curve = new FastOutSlowInInterpolator();
                break;
            default:
                curve = new LinearOutSlowInInterpolator();
                break;
        }
    }

    @Override
    public float getInterpolation(float input) {
        return curve.getInterpolation(input);
    }
}
