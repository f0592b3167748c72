/*
 * Appends an elliptical arc to a path that lives in a transformed coordinate space. The arc is
 * bounded by a fixed rectangle, and its start and sweep angles can be changed after construction.
 */
package app.notch;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

public final class ArcPathSegment extends PathTransform {
    /**
     * This scratch rectangle is static and shared by all instances, so its contents only mean
     * something during a single transformPath call.
     */
    public static final RectF tempRect = new RectF();
    public final float bottom;
    public final float left;
    public final float right;
    public final float top;
    public float startAngle;
    public float sweepAngle;

    public ArcPathSegment(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public void transformPath(Matrix matrix, Path path) {
        // The path is mapped through the inverse of the given matrix, so the arc is added in the
        // rectangle's own coordinates, then mapped forward again at the end. If the matrix cannot
        // be inverted, the inherited matrix is left unchanged.
        matrix.invert(this.matrix);
        path.transform(this.matrix);
        RectF rectF = tempRect;
        rectF.set(this.left, this.top, this.right, this.bottom);
        // Passing false for forceMoveTo joins the arc to the current point with a line instead of
        // starting a new contour.
        path.arcTo(rectF, this.startAngle, this.sweepAngle, false);
        path.transform(matrix);
    }
}
