/*
 * Measures a corner size as a fixed ratio of a rectangle's shorter side, and compares instances by
 * that ratio alone.
 */
package app.notch;

import android.graphics.RectF;

import java.util.Arrays;

public final class RelativeCornerSize implements BoundsMeasurer {
    public final float ratio;

    public RelativeCornerSize(float ratio) {
        this.ratio = ratio;
    }

    @Override // app.notch.BoundsMeasurer
    public float measure(RectF rectF) {
        // For a 200 by 80 rect and ratio 0.25 this returns min(200, 80) × 0.25 = 20.
        return Math.min(rectF.width(), rectF.height()) * this.ratio;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RelativeCornerSize)) {
            return false;
        }
        return this.ratio == ((RelativeCornerSize) other).ratio;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{Float.valueOf(this.ratio)});
    }
}
