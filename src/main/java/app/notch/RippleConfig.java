/*
 * Mutable set of ripple drawing settings, covering corner colors and radii, size bounds, scale,
 * pivot and timing. The no-argument constructor fixes all the defaults.
 */
package app.notch;

import android.graphics.RectF;

public final class RippleConfig {

    /**
     * Fixed-length arrays of four entries, zero-filled until they are set.
     */
    public final int[] cornerColors = new int[4];
    public final float[] cornerRadii = new float[4];
    public final int defaultColor;
    public int currentIndex;
    public int strokeColor;

    public final boolean clipped;

    public final int repeatCount;

    public boolean active;

    public final int start;

    public final boolean visible;

    public final int maxSize;
    public final int minSize;
    public final int step;

    public long durationMs;

    public float scale;
    public final float baseScale;
    public float offset;
    public float pivot;
    public float maxRadius;

    public RippleConfig() {
        new RectF();
        defaultColor = 0;
        currentIndex = -1;
        strokeColor = 1291845631;
        minSize = 0;
        maxSize = 0;
        step = 0;
        baseScale = 1.0f;
        // scale starts equal to baseScale, 1.0, so no scaling applies at first.
        scale = baseScale;
        offset = 0.0F;
        pivot = 0.5F;
        maxRadius = 20.0F;
        clipped = true;
        visible = true;
        active = true;
        start = -1;
        repeatCount = 1;
        durationMs = 1000L;
    }
}
