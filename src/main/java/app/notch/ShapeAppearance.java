package app.notch;

public final class ShapeAppearance {
    public static final FixedCornerSize ZERO_CORNER = new FixedCornerSize(0.0f);
    public final BoundsMeasurer bottomLeft;
    public final BoundsMeasurer bottomRight;
    public final BoundsMeasurer topLeft;
    public final BoundsMeasurer topRight;

    /**
     * Argument order is topLeft, bottomLeft, topRight, bottomRight, which is not clockwise.
     */
    public ShapeAppearance(BoundsMeasurer boundsMeasurer, BoundsMeasurer boundsMeasurer2, BoundsMeasurer boundsMeasurer3, BoundsMeasurer boundsMeasurer4) {
        this.topLeft = boundsMeasurer;
        this.topRight = boundsMeasurer3;
        this.bottomRight = boundsMeasurer4;
        this.bottomLeft = boundsMeasurer2;
    }
}
