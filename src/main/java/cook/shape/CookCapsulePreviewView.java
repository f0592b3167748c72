/*
 * Draws a filled black pill shape the size of the view. The outline path is rebuilt only when the
 * size changes and is painted in onDraw. Because super.onDraw is never called, an image set on
 * this ImageView is not drawn.
 */
package cook.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.notch.AppSupport;

public final class CookCapsulePreviewView extends ImageView {

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public final Path outlinePath = new Path();

    public final RectF bounds = new RectF();

    public CookCapsulePreviewView(Context context, AttributeSet attrs) {

        super(context, attrs);

        paint.setColor(Color.BLACK);

    }

    @Override
    public final void onSizeChanged(
            int w,
            int h,
            int oldW,
            int oldH
    ) {

        super.onSizeChanged(w, h, oldW, oldH);

        bounds.set(0, 0, w, h);

        outlinePath.rewind();

        // Half the shorter side rounds the ends fully; a 200 by 80 view gets radius 40.
        float radius = Math.min(w, h) / 2f;

        AppSupport.addSmoothRoundRect(
                outlinePath,
                bounds,
                radius,
                1f
        );

    }

    @Override
    public final void onDraw(Canvas canvas) {

        canvas.drawPath(outlinePath, paint);

    }

}
