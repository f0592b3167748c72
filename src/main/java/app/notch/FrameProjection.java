/*
 * Derives a frame index from a validated set of projection parameters. The constructor rejects bad
 * dimensions up front, so later code can assume positive sizes and a finite scale.
 * computeFrameIndex asks projectedOffset for an offset, takes twice its distance to the nearer
 * edge, caps that by limit, and then adjusts the parity.
 */
package app.notch;

public final class FrameProjection {
    public final int height;
    public final int limit;
    public final boolean mirrored;
    public final int margin;
    public final float scale;
    public final int width;

    public FrameProjection(int width, int height, int margin, float scale, boolean mirrored, int limit) {
        // NaN and infinite scales are rejected, but zero or negative scales are accepted.
        if (width <= 0 || height <= 0 || margin <= 0 || limit <= 0 || !Float.isFinite(scale)) {
            throw new IllegalArgumentException("Unknown frame projection");
        }
        this.width = width;
        this.height = height;
        this.margin = margin;
        this.scale = scale;
        this.mirrored = mirrored;
        this.limit = limit;
    }

    public static int computeFrameIndex(FrameProjection frameProjection, int i) {
        // Throws NullPointerException early on a null projection.
        frameProjection.getClass();
        float projectedOffset = frameProjection.projectedOffset(i == 0 ? 2 : 1);
        // Example: width 100, mirrored, scale 30 gives offset 30, min(30, 70) * 2 = 60, and limit
        // 100 keeps 60.
        double min = Math.min(frameProjection.limit, Math.floor(Math.min(projectedOffset, frameProjection.width - projectedOffset) * 2.0d));
        // Values below 1 map to 0, and the upper bound keeps the int cast in range.
        if (min < 1.0d || min > 2.147483645E9d) {
            return 0;
        }
        int floored = (int) min;
        // Step down by one so the result's parity matches i
        return (floored & 1) != i ? floored - 1 : floored;
    }

    public final float projectedOffset(int i) {
        if (this.mirrored) {
            return this.scale;
        }
        // Example unmirrored: width 10, margin 2, height 5, i=2 gives j=-3, (8+3)/2 - 8/2 = 1, and
        // -1.5 + 1 leaves scale - 0.5.
        long j = (long) i - this.height;
        int width = this.width;
        int margin = this.margin;
        return j * 0.5f + (this.scale + ((long) width - margin - j) / 2L - ((long) width - margin) / 2L);
    }
}
