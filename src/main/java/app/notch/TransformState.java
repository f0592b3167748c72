package app.notch;

import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * The placement reference of the count display: the back parent's screen bounds, the height
 * shown then, the frame projection, the parent matrix and the icon and right-icon centres.
 */
public final class TransformState {
    public RectF bounds;
    public int baseHeight;
    public FrameProjection metrics;
    public Matrix matrix;
    public float iconPivotX;
    public float iconPivotY;
    public float rightPivotX;
    public float rightPivotY;
}
