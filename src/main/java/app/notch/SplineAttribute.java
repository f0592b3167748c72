/*
 * Interpolates a multi-value custom attribute along a spline built from keyframes keyed by time,
 * then applies the sampled values to a view through the first keyframe. setup() must run before
 * apply().
 */
package app.notch;

import android.util.SparseArray;
import android.view.View;

public final class SplineAttribute extends ViewAttributeSpline {
    public SparseArray keyframes;
    public float[] values;

    @Override
    public final void setPoint(int index, float value) {
        // Points come only from the keyframes in setup(), so setting a single point directly
        // throws.
        throw new RuntimeException("call of custom attribute setPoint");
    }

    @Override
    public final void apply(View view, float fraction) {
        spline.getPosition(fraction, this.values);
        ContextHelper.applyKeyframe((ValueKeyframe) this.keyframes.valueAt(0), view, this.values);
    }

    @Override
    public final void setup(int valueLength) {
        SparseArray keyframeEntries = this.keyframes;
        int size = keyframeEntries.size();
        int length = ((ValueKeyframe) keyframeEntries.valueAt(0)).valueCount();
        double[] times = new double[size];
        this.values = new float[length];
        double[][] points = new double[size][length];
        for (int i = 0; i < size; i++) {
            int timeMs = keyframeEntries.keyAt(i);
            ValueKeyframe keyframe = (ValueKeyframe) keyframeEntries.valueAt(i);
            // Keys are scaled by 0.01; for example, key 50 becomes time 0.5.
            times[i] = timeMs * 0.01;
            // values serves as a scratch buffer here, so each row is copied out to keep the points
            // separate.
            keyframe.fillValues(this.values);
            for (int j = 0; j < this.values.length; j++) {
                points[i][j] = this.values[j];
            }
        }
        spline = CompatHelper.createSpline(valueLength, times, points);
    }
}
