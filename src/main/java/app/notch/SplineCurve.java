package app.notch;

import androidx.constraintlayout.core.motion.utils.MonotonicCurveFit;

/** Monotonic cubic spline through the knots (type 0 of createSpline), computed by the library's curve fit. */
public final class SplineCurve extends CompatHelper {
    public final MonotonicCurveFit fit;

    public SplineCurve(double[] knots, double[][] values) {
        this.fit = new MonotonicCurveFit(knots, values);
    }

    @Override
    public final double[] getKnots() {
        return fit.getTimePoints();
    }

    @Override
    public final void evaluateInto(double x, double[] result) {
        fit.getPos(x, result);
    }

    @Override
    public final double evaluate(double x) {
        return fit.getPos(x, 0);
    }

    @Override
    public final void evaluateFloatInto(double x, float[] result) {
        fit.getPos(x, result);
    }

    @Override
    public final void evaluateDerivative(double x, double[] result) {
        fit.getSlope(x, result);
    }
}
