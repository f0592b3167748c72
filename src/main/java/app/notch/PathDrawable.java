/*
 * Drawable that fills outlinePath in solid anti-aliased black and draws nothing while visible is
 * false.
 */
package app.notch;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public final class PathDrawable extends Drawable {

    public final Path outlinePath = new Path();
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public float offsetX;
    public float offsetY;
    public float arcSize;
    public boolean visible;

    public PathDrawable() {
        fillPaint.setColor(Color.BLACK);
    }

    @Override
    public final void draw(Canvas canvas) {
        if (visible) canvas.drawPath(outlinePath, fillPaint);
    }

    @Override
    public final void setAlpha(int alpha) {}

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {}

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
