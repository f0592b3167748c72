package app.notch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * One round colour swatch of the brand icon picker. A selected swatch draws a ring around the dot;
 * the outlined swatch (the black one) also draws a thin grey edge so it stays visible on dark
 * backgrounds.
 */
public final class BrandSwatchView extends View {
    public final int color;
    public final boolean outlined;
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BrandSwatchView(int color, Context context, boolean outlined) {
        super(context);
        this.color = color;
        this.outlined = outlined;
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(color);
        ringPaint.setStyle(Paint.Style.STROKE);
        setFocusable(true);
        setClickable(true);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float cx = getWidth() / 2.0F;
        float cy = getHeight() / 2.0F;
        float ringWidth = 2.0F * density;
        float outer = Math.min(cx, cy) - ringWidth;
        // The dot leaves room for the ring and a gap of one ring width.
        float radius = outer - 2.0F * ringWidth;
        if (radius <= 0) {
            return;
        }
        canvas.drawCircle(cx, cy, radius, fillPaint);
        if (outlined) {
            ringPaint.setStrokeWidth(density);
            ringPaint.setColor(0x4D8E8E93);
            canvas.drawCircle(cx, cy, radius, ringPaint);
        }
        if (isSelected()) {
            ringPaint.setStrokeWidth(ringWidth);
            ringPaint.setColor(outlined ? 0xFF8E8E93 : color);
            canvas.drawCircle(cx, cy, outer, ringPaint);
        }
    }
}
