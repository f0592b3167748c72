/*
 * A PaintDrawable that, whenever its bounds change, shrinks them by inset on every side and shifts
 * them by offsetX and offsetY before the superclass handles them.
 */
package app.notch;

import android.graphics.Rect;
import android.graphics.drawable.PaintDrawable;

public final class OffsetPaintDrawable extends PaintDrawable {

    public int inset;
    public float scale;
    public int offsetX;
    public int offsetY;
    public int color;

    @Override
    public final void onBoundsChange(Rect bounds) {
        bounds.inset(inset, inset);
        bounds.offset(offsetX, offsetY);

        super.onBoundsChange(bounds);
    }
}
