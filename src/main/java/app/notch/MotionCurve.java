/*
 * Models an oscillating property. Points added with addPoint are sorted and turned into a spline
 * by buildCurve. computeValue evaluates that spline at a time to get a multiplier, a period and an
 * offset, advances a stored phase by the elapsed nanoseconds, and applies the selected wave shape.
 * The phase is kept per view in ViewValueStore under the label, so it carries across calls.
 * buildCurve must run before computeValue, because spline starts null.
 */
package app.notch;

import android.view.View;

import java.text.DecimalFormat;
import java.text.Format;

public abstract class MotionCurve {
    public String label;
    public CompatHelper spline;
    public long startTime;
    /**
     * Fixed capacity of 10 points, so an eleventh addPoint throws ArrayIndexOutOfBoundsException.
     */
    public int [] times = new int [10];
    public float [] [] values;
    /**
     * Highest shape number seen across added points. 0 and any unknown value select a sine.
     */
    public int waveShape = 0;

    public int pointCount;
    public float lastPhase;
    public MotionCurve() {
        values = new float[10][3];
        tempValues = new float[3];
        isActive = false;
        lastPhase = Float.NaN;
    }

    public float [] tempValues;
    public boolean isActive;
    /**
     * The input is the phase in cycles. At v = 0.25, shape 2 gives 0.75, shape 3 gives (1.5 % 2) -
     * 1 = 0.5, shape 5 gives cos(pi/2) = 0, and the default sine gives 1.
     */
    public final float applyWave(float v) {
        float t;
        switch (waveShape) {
            case 1:
                return Math.signum((float) Math.sin(v * (float)(2*Math.PI)));
            case 2:
                return 1 - Math.abs(v);
            case 3:
                t =  (1 + 2 * v) % 2;
                return t - 1;
            case 4:
                t =  (1 + 2 * v) % 2;
                return 1 - t;
            case 5:
                return (float) Math.cos((float) Math.PI * 2 * v);
            case 6:
                t = 1-Math.abs(4 * v % 4 - 2);
                t = 1 - t * t;
                return t;
        }
        return (float) Math.sin((float) Math.PI * 2 * v);
    }
    public final float computeValue(float time, long currentTime, View view, ViewValueStore store) {
        spline.evaluateFloatInto(time,tempValues);
        float period = tempValues[1];
        float offset = tempValues[2];
        // A zero period freezes the curve: the offset is returned as is, and the stored phase is
        // neither read nor advanced.
        int sign = period > 0f ? 1 : period == 0f ? 0 : -1;
        if (sign == 0) {
            isActive = false;
            return offset;
        } else {

            // On first use the phase is seeded from the view store, or set to 0 if the store holds
            // NaN.
            if (Float.isNaN(lastPhase)) {
                float v_p = store.getViewValue(view,label);
                if (Float.isNaN(v_p)) lastPhase = 0;
                else lastPhase = v_p;
            }
            // The phase advances by elapsed seconds times the period, modulo 1. For example, 0.5e9
            // ns elapsed at period 2 from phase 0.25 gives 1.25 % 1 = 0.25.
            float phase = (float) (((currentTime - startTime) * 1E-9 * period + lastPhase) % 1);
            lastPhase = phase;
            store.setViewValue(view, label, phase);
            startTime = currentTime;

            float value = offset + applyWave(lastPhase) * tempValues[0];
            isActive = !(tempValues[0] == 0 && sign == 0) ;
            return  value;

        }
    }
    /**
     * With no points it prints an error and returns, leaving any earlier spline in place.
     */
    public void buildCurve(int mInterpolation) {
        if (pointCount == 0) {
            System.err.println("Error no points added to " + label);
            return;
        }

        int arr_len; {
            // Iterative quicksort: this array is a stack of low and high bounds. Each partition
            // uses the last element's frame as the pivot and swaps value rows along with frames.
            int[] indices = new int[times.length + 10];
            indices[0] = pointCount - 1;
            indices[1] = 0;
            int length = 2;

            // 快排：按 times 排序，values 随之交换
            while (length > 0) {
                int counter = indices[--length];
                int currMax = indices[--length];
                if (counter < currMax) {
                    int arr_pivot = times[currMax];
                    int x = counter; {
                        int i = counter;
                        while (i < currMax) {
                            if (times[i] <= arr_pivot) {
                                int tmp = times[x];
                                times[x] = times[i];
                                times[i] = tmp;

                                float [] tmpArr = values[x];
                                values[x] = values[i];
                                values[i] = tmpArr;
                                x++;
                            }
                            i++;
                        }
                    }
                    int tmp = times[x];
                    times[x] = times[currMax];
                    times[currMax] = tmp;

                    float [] tmpArr = values[x];
                    values[x] = values[currMax];
                    values[currMax] = tmpArr;


                    indices[length++] = x - 1;
                    indices[length++] = counter;
                    indices[length++] = currMax;
                    indices[length++] = x + 1;
                }
            }

            // Counts distinct frames after sorting; for example, frames 0, 50, 50, 100 give 3.
            arr_len = 1;
            for (int i = 1; i < pointCount; i++) {
                if (times[i] != times[i - 1]) arr_len++;
            }
            if (arr_len == 0) arr_len = 1;
        }
        double [] timePoints = new double[arr_len];
        double [][] valPoints = new double[arr_len][3];
        int setIndex = 0;
        for (int i = 0; i < pointCount; i++) {
            if (i > 0 && times[i] == times[i - 1]) {
                continue;
            }
            // Only the first point of each run of equal frames is kept. Frames are scaled by 0.01,
            // so frame 50 becomes time 0.5.
            timePoints[setIndex] = times[i] * 1E-2d;
            valPoints[setIndex][0] = values[i][0];
            valPoints[setIndex][1] = values[i][1];
            valPoints[setIndex][2] = values[i][2];
            setIndex++;
        }
        spline = CompatHelper.createSpline(mInterpolation,timePoints,valPoints);
    }

    // 基类声明抽象方法
    public abstract boolean updateProperty(float time, long timestamp, View targetView,  ViewValueStore pathItem);
    public void addPoint(int frame, float value, float time, int shape, float fraction) {
        times[pointCount] = frame;
        values[pointCount][0] = value;
        values[pointCount][1] = time;
        values[pointCount][2] = fraction;

        // A later point with a lower shape number does not replace a higher one already set.
        waveShape = Math.max(waveShape, shape);
        pointCount++;
    }
    @Override
    public final String toString() {
        String output = label;
        Format format = new DecimalFormat("##.##");
        for (int i = 0; i < pointCount; i++) {
            output += "[" + times[i] + " , " + format.format(values[i][0]) + " , " + format.format(values[i][1]) + " , " + format.format(values[i][2]) + "] ";
        }
        return output;
    }
}
