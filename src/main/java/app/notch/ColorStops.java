/*
 * Gradient color stops held as parallel arrays of ascending positions and colors; interpolate
 * resamples them at new positions by linear blending, and equality and hashing compare both arrays
 * by content.
 */
package app.notch;

import java.util.Arrays;

public final class ColorStops {
    public final float[] positions;
    public final int[] values;

    public ColorStops(float[] positions, int[] values) {
        this.positions = positions;
        this.values = values;
    }

    /**
     * Copies other's stops into this object's existing arrays in place; these arrays must be at
     * least as long as other's, or an ArrayIndexOutOfBoundsException is thrown.
     */
    public final void copyFrom(ColorStops other) {
        int i = 0;
        while (true) {
            int[] otherValues = other.values;
            if (i >= otherValues.length) {
                return;
            }
            positions[i] = other.positions[i];
            values[i] = otherValues[i];
            i++;
        }
    }

    public final ColorStops interpolate(float[] positions) {
        int[] colors = new int[positions.length];
        for (int i = 0; i < positions.length; i++) {
            float pos = positions[i];
            // binarySearch needs this.positions sorted ascending. Example: positions {0, 1} and
            // pos 0.25 give index -2, insertion point 1 and lower 0, so the fraction is (0.25 - 0)
            // / (1 - 0) = 0.25 between values[0] and values[1].
            int index = Arrays.binarySearch(this.positions, pos);
            if (index >= 0) {
                colors[i] = values[index];
            } else {
                int insertionPoint = -(index + 1);
                // A position before the first stop or past the last takes the end color and is
                // never extrapolated.
                if (insertionPoint == 0) {
                    colors[i] = values[0];
                } else if (insertionPoint == values.length) {
                    colors[i] = values[values.length - 1];
                } else {
                    int lower = insertionPoint - 1;
                    colors[i] = CookUtils.blendColors(
                            values[lower],
                            (pos - this.positions[lower]) /
                                    (this.positions[insertionPoint] - this.positions[lower]),
                            values[insertionPoint]);
                }
            }
        }
        // The result keeps the caller's positions array itself, not a copy.
        return new ColorStops(positions, colors);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || ColorStops.class != obj.getClass()) {
            return false;
        }
        ColorStops gradientColor = (ColorStops) obj;
        return Arrays.equals(this.positions, gradientColor.positions) && Arrays.equals(this.values,
                gradientColor.values);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(this.values)
                + (Arrays.hashCode(this.positions) * 31);
    }
}
