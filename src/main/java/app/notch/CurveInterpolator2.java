/*
 * Wraps an EasingCurve as an Android Interpolator. Every variant evaluates the curve at the input
 * fraction and casts the result to float.
 */
package app.notch;

import android.view.animation.Interpolator;

public final class CurveInterpolator2 implements Interpolator {
    public final EasingCurve curve;
    public final int variant;

    public CurveInterpolator2(EasingCurve curve, int i) {
        this.variant = i;
        this.curve = curve;
    }

    @Override
    public final float getInterpolation(float f) {
        switch (this.variant) {
            case 0:
                return (float) this.curve.evaluate(f);
            case 1:
                return (float) this.curve.evaluate(f);
            default:
                return (float) this.curve.evaluate(f);
        }
    }
}
