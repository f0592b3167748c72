/*
 * Holds one cubic Bezier segment as two control points and an end vertex, each a mutable PointF.
 */
package app.notch;

import android.graphics.PointF;

public final class CubicBezierCurve {
    public final PointF control1;
    public final PointF control2;
    public final PointF vertex;

    public CubicBezierCurve() {
        this.control1 = new PointF();
        this.control2 = new PointF();
        this.vertex = new PointF();
    }

    /**
     * Stores the given PointF objects by reference, so later changes to them show through this
     * curve.
     */
    public CubicBezierCurve(PointF controlPoint1, PointF controlPoint2, PointF vertex) {
        this.control1 = controlPoint1;
        this.control2 = controlPoint2;
        this.vertex = vertex;
    }

    @Override
    public final String toString() {
        // Prints the vertex first and then the control points, each coordinate to two decimals,
        // e.g. "v=1.00,2.50 cp1=0.00,0.00 cp2=3.25,1.00".
        return String.format("v=%.2f,%.2f cp1=%.2f,%.2f cp2=%.2f,%.2f",
                new Object[]{vertex.x, vertex.y, control1.x, control1.y, control2.x, control2.y});
    }
}
