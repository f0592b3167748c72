/*
 * Immutable set of four corner measurers, plus a shared corner constant of size zero.
 */
package app.notch;

public final class ShapeAppearance {
    public static final FixedCornerSize ZERO_CORNER = new FixedCornerSize(0.0f);
    public final BoundsMeasurer bottomLeft;
    public final BoundsMeasurer bottomRight;
    public final BoundsMeasurer topLeft;
    public final BoundsMeasurer topRight;

    /**
     * The parameters run top-left, bottom-left, top-right, bottom-right, an order unlike the field
     * order, so callers must match it.
     */
    public ShapeAppearance(BoundsMeasurer topLeft, BoundsMeasurer bottomLeft, BoundsMeasurer topRight, BoundsMeasurer bottomRight) {
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomRight = bottomRight;
        this.bottomLeft = bottomLeft;
    }
}
