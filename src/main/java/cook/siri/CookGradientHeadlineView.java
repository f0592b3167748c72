/*
 * Draws text in a horizontal colour gradient over two blurred copies of itself. onDraw builds the
 * gradient across the first line's extent, then draws a wide full-alpha blur and a tighter, softer
 * blur of every line. TextView then draws the sharp text on top with the same shaded paint.
 */
package cook.siri;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public final class CookGradientHeadlineView extends TextView {
    /**
     * The colours are spread evenly from left to right across the first line, because no positions
     * array is passed to LinearGradient.
     */
    public static final int[] GRADIENT_COLORS = new int[] {
            -30012,
            -1405441,
            -5788929,
            -10700545,
            -9577985,
            -11214901,
            -11871896
    };

    public final float density;

    public CookGradientHeadlineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        // BlurMaskFilter is not applied on hardware-accelerated canvases, so the view draws in a
        // software layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setAlpha(1f);
        setTextColor(Color.WHITE);
        getPaint().setAlpha(255);
        getPaint().setFakeBoldText(false);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        getPaint().setAlpha(255);
        Layout sharedLayout = getLayout();
        if (sharedLayout != null && sharedLayout.getLineCount() > 0) {
            float left = sharedLayout.getLineLeft(0);
            float right = sharedLayout.getLineRight(0);
            // A first line with zero width, such as empty text, would give a degenerate gradient,
            // so any previous shader is kept.
            if (!(right <= left)) {
                getPaint().setShader(new LinearGradient(
                        left,
                        0f,
                        right,
                        0f,
                        GRADIENT_COLORS,
                        null,
                        Shader.TileMode.CLAMP
                ));
            }
        }
        Layout layout = getLayout();
        if (layout != null && layout.getLineCount() > 0) {
            // Copies the view's paint, gradient shader included, so the glow uses the same
            // colours; the 50.6dp blur radius scales with density.
            TextPaint paint = new TextPaint(getPaint());
            paint.setMaskFilter(new BlurMaskFilter(50.6f * density, BlurMaskFilter.Blur.NORMAL));
            paint.setAlpha(255);
            // Mirrors the vertical centring done by TextView. For example, height 100, no padding
            // and layout height 60 give an offset of 20, to which each line's baseline is added.
            float y = getExtendedPaddingTop()
                    + Math.max(0, (getHeight() - getExtendedPaddingTop() - getExtendedPaddingBottom() - layout.getHeight()) / 2);
            drawLines(canvas, layout, y, paint);
            // The second pass has a smaller 26dp radius at alpha 190 and is drawn over the wide
            // one, before super.onDraw paints the unblurred text.
            TextPaint softPaint = new TextPaint(getPaint());
            softPaint.setMaskFilter(new BlurMaskFilter(26f * density, BlurMaskFilter.Blur.NORMAL));
            softPaint.setAlpha(190);
            drawLines(canvas, layout, y, softPaint);
        }
        super.onDraw(canvas);
    }

    private void drawLines(Canvas canvas, Layout layout, float top, TextPaint glowPaint) {
        CharSequence text = layout.getText();
        for (int i = 0; i < layout.getLineCount(); i++) {
            // Each line is placed at the compound left padding plus its own left offset, which
            // matches where TextView draws it.
            float x = getCompoundPaddingLeft() + layout.getLineLeft(i);
            canvas.drawText(text, layout.getLineStart(i), layout.getLineVisibleEnd(i), x,
                    top + layout.getLineBaseline(i), glowPaint);
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Requests a redraw so the gradient and glow are computed again for the new size.
        invalidate();
    }
}
