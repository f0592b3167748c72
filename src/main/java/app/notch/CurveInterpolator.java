/*
 * Evaluates a piecewise-linear curve over increasing knots xs, where each knot carries a vector of
 * values. The vector evaluators extrapolate by first filling the shared slopes buffer through
 * evaluateDerivative, and the scalar evaluate uses slopeAt on the first component only. Callers
 * must set xs, values and slopes before use, and slopes needs at least as many entries as one row
 * of values.
 */
package app.notch;

/**
 * Piecewise-linear curve through the knots; outside the knot range the end
 * segments' slopes are used to extrapolate.
 */
public final class CurveInterpolator extends CompatHelper {
    /**
     * Knot positions; the segment scans assume they increase.
     */
    public double[] xs;
    /**
     * values[i] is the vector at xs[i]; every row is read with the length of values[0].
     */
    public double[][] values;
    /**
     * Scratch buffer that each extrapolating call to the vector evaluators overwrites.
     */
    public double[] slopes;

    @Override
    public final double[] getKnots() {
        return xs;
    }

    @Override
    public final void evaluateInto(double x, double[] out) {
        int knotCount = xs.length;
        int dimension = values[0].length;
        double x0 = xs[0];
        double[] slopes = this.slopes;
        if (x <= x0) {
            // Left of the first knot the first segment's slope is used. Example: xs {0, 2}, values
            // {[0], [4]} gives slope 2, so x = -1 yields -2.
            evaluateDerivative(x0, slopes);
            for (int k = 0; k < dimension; k++) {
                out[k] = values[0][k] + (x - xs[0]) * slopes[k];
            }
            return;
        }
        int last = knotCount - 1;
        double xLast = xs[last];
        if (x >= xLast) {
            evaluateDerivative(xLast, slopes);
            for (int k = 0; k < dimension; k++) {
                out[k] = values[last][k] + (x - xs[last]) * slopes[k];
            }
            return;
        }
        // Linear scan for the segment that contains x. An exact hit on xs[i] also falls through to
        // the interpolation with t = 0, which writes the same values.
        for (int i = 0; i < knotCount - 1; i++) {
            if (x == xs[i]) {
                for (int k = 0; k < dimension; k++) {
                    out[k] = values[i][k];
                }
            }
            if (x < xs[i + 1]) {
                // Example: xs {1, 3} and x = 2 give t = 0.5, the midpoint of the two knot vectors.
                double t = (x - xs[i]) / (xs[i + 1] - xs[i]);
                for (int k = 0; k < dimension; k++) {
                    out[k] = (1.0d - t) * values[i][k] + t * values[i + 1][k];
                }
                return;
            }
        }
    }

    @Override
    public final void evaluateFloatInto(double x, float[] out) {
        int knotCount = xs.length;
        int dimension = values[0].length;
        double x0 = xs[0];
        double[] slopes = this.slopes;
        if (x <= x0) {
            evaluateDerivative(x0, slopes);
            for (int k = 0; k < dimension; k++) {
                out[k] = (float) (values[0][k] + ((x - xs[0]) * slopes[k]));
            }
            return;
        }
        int last = knotCount - 1;
        double xLast = xs[last];
        if (x >= xLast) {
            evaluateDerivative(xLast, slopes);
            for (int k = 0; k < dimension; k++) {
                out[k] = (float) (values[last][k] + ((x - xs[last]) * slopes[k]));
            }
            return;
        }
        for (int i = 0; i < knotCount - 1; i++) {
            // Same scan as in evaluateInto, with results narrowed to float.
            if (x == xs[i]) {
                for (int k = 0; k < dimension; k++) {
                    out[k] = (float) values[i][k];
                }
            }
            if (x < xs[i + 1]) {
                double t = (x - xs[i]) / (xs[i + 1] - xs[i]);
                for (int k = 0; k < dimension; k++) {
                    out[k] = (float) ((values[i][k] * (1.0d - t)) + (values[i + 1][k] * t));
                }
                return;
            }
        }
    }

    @Override
    public final double evaluate(double x) {
        int knotCount = xs.length;
        double x0 = xs[0];
        if (x <= x0) {
            return slopeAt(x0) * (x - x0) + values[0][0];
        }
        int last = knotCount - 1;
        double xLast = xs[last];
        if (x >= xLast) {
            return slopeAt(xLast) * (x - xLast) + values[last][0];
        }
        for (int i = 0; i < knotCount - 1; i++) {
            if (x == xs[i]) {
                return values[i][0];
            }
            if (x < xs[i + 1]) {
                double t = (x - xs[i]) / (xs[i + 1] - xs[i]);
                return ((1.0d - t) * values[i][0]) + (t * values[i + 1][0]);
            }
        }
        // Fallback for when the scan finds no segment, which cannot happen with increasing knots
        // and x strictly inside the range.
        return 0.0d;
    }

    @Override
    public final void evaluateDerivative(double x, double[] out) {
        int knotCount = xs.length;
        int dimension = values[0].length;
        double x0 = xs[0];
        // x is clamped to the knot range, so beyond either end the end segment's slope is
        // returned. Example: xs {0, 1, 3}, values {[0], [2], [3]}; x = 5 clamps to 3, lands on
        // segment 1..3, slope 0.5.
        if (x <= x0) {
            x = x0;
        } else {
            int last = knotCount - 1;
            double xLast = xs[last];
            if (x >= xLast) {
                x = xLast;
            }
        }
        for (int i = 0; i < knotCount - 1; i++) {
            // Uses <=, so a point exactly on an inner knot takes the slope of the segment to its
            // left.
            if (x <= xs[i + 1]) {
                double h = xs[i + 1] - xs[i];
                for (int k = 0; k < dimension; k++) {
                    out[k] = (values[i + 1][k] - values[i][k]) / h;
                }
                return;
            }
        }
    }

    public final double slopeAt(double x) {
        int knotCount = xs.length;
        double x0 = xs[0];
        if (x <= x0) {
            x = x0;
        } else {
            int last = knotCount - 1;
            double xLast = xs[last];
            if (x >= xLast) {
                x = xLast;
            }
        }
        for (int i = 0; i < knotCount - 1; i++) {
            // Same clamping and segment choice as evaluateDerivative, for the first component
            // only.
            if (x <= xs[i + 1]) {
                double h = xs[i + 1] - xs[i];
                return (values[i + 1][0] - values[i][0]) / h;
            }
        }
        return 0.0d;
    }
}
