/*
 * Animates a custom view attribute as a wave. A spline built over keyed positions yields an
 * amplitude for each attribute component, plus two trailing values used as the wave rate and
 * offset. buildCurve must run before updateProperty, because it sizes values2 and tempValues and
 * creates the spline. Each update advances a stored phase by the elapsed time, turns it into a
 * wave value with applyWave, and writes the scaled components to the view through the first
 * CustomAttributeValue.
 */
package app.notch;

import android.util.SparseArray;
import android.view.View;

import java.lang.reflect.Array;

public final class CustomAttributeKeyframe extends MotionCurve {
    public float[] values2;
    public SparseArray valueArrays;
    public SparseArray keyCurves;
    public String customName;

    @Override
    public final void addPoint(int i, float val, float pos, int type, float c) {
        // Points come only from keyCurves and valueArrays, so the base single-value entry point is
        // rejected.
        throw new RuntimeException("Wrong call for custom attribute");
    }

    @Override
    public final boolean updateProperty(float f, long j, View view, ViewValueStore store) {
        this.spline.evaluateFloatInto(f, this.values2);
        // These are the last two spline outputs. f2 scales how fast the phase advances, and f3 is
        // added to every component.
        float f2 = this.values2[this.values2.length - 2];
        float f3 = this.values2[this.values2.length - 1];
        long elapsed = j - this.startTime;
        if (Float.isNaN(this.lastPhase)) {
            this.lastPhase = store.getViewValue(view, this.customName);
            if (Float.isNaN(this.lastPhase)) {
                this.lastPhase = 0.0f;
            }
        }
        // Elapsed nanoseconds are scaled to seconds. With f2 = 2 and 0.25 s elapsed, the phase
        // gains 0.5, wrapped into the range 0 to 1.
        this.lastPhase = (float) (((elapsed * 1.0E-9d * f2) + this.lastPhase) % 1.0d);
        this.startTime = j;
        f = applyWave(this.lastPhase);
        this.isActive = false;
        float value = f;
        for (int i = 0; i < this.tempValues.length; i++) {
            // The curve stays active while any component amplitude is nonzero, and below it is
            // forced active whenever the rate is nonzero.
            this.isActive |= this.values2[i] != 0.0f;
            this.tempValues[i] = (this.values2[i] * value) + f3;
        }
        ContextHelper.applyCustomValue((CustomAttributeValue) this.keyCurves.valueAt(0), view, this.tempValues);
        if (f2 != 0.0f) {
            this.isActive = true;
        }
        return this.isActive;
    }

    @Override
    public final void buildCurve(int N) {
        int N2 = this.keyCurves.size();
        int Dim = ((CustomAttributeValue) this.keyCurves.valueAt(0)).getDimension();
        double[] T = new double[N2];
        this.values2 = new float[(Dim + 2)];
        this.tempValues = new float[Dim];
        double[][] midPoints = (double[][]) Array.newInstance(double.class, N2, this.values2.length);
        int i = 0;
        for (int i2 = 0; i2 < N2; i2++) {
            int key = this.keyCurves.keyAt(i2);
            CustomAttributeValue attribute = (CustomAttributeValue) this.keyCurves.valueAt(i2);
            float[] extraValues = (float[]) this.valueArrays.valueAt(i2);
            // Keys are scaled by 0.01, so key 50 places the point at 0.5.
            T[i2] = ((double) key) * 0.01d;
            attribute.fillValues(this.values2);
            i = 0;
            while (i < this.values2.length) {
                midPoints[i2][i] = (double) this.values2[i];
                i++;
            }
            // The two trailing columns are overwritten with the key's extra values, replacing what
            // the copy loop put there.
            midPoints[i2][Dim] = (double) extraValues[0];
            midPoints[i2][Dim + 1] = (double) extraValues[1];
        }
        this.spline = CompatHelper.createSpline(N, T, midPoints);
    }
}
