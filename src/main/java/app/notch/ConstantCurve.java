package app.notch;

/** Curve of a single knot: the same value everywhere, with zero slope. */
public final class ConstantCurve extends CompatHelper {
    public double time;
    public double[] value;

    @Override
    public final double[] getKnots() {
        return new double[]{time};
    }

    @Override
    public final void evaluateInto(double x, double[] result) {
        System.arraycopy(value, 0, result, 0, value.length);
    }

    @Override
    public final double evaluate(double x) {
        return value[0];
    }

    @Override
    public final void evaluateFloatInto(double x, float[] result) {
        for (int i = 0; i < value.length; i++) {
            result[i] = (float) value[i];
        }
    }

    @Override
    public final void evaluateDerivative(double x, double[] result) {
        for (int i = 0; i < value.length; i++) {
            result[i] = 0.0;
        }
    }
}
