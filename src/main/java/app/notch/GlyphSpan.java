package app.notch;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.style.ReplacementSpan;

/**
 * Draws one emoji glyph in place of the text it spans: the glyph's two chars of its table's char
 * array (NotchSettings.primary), in the table's typeface (NotchSettings.tertiary).
 */
public final class GlyphSpan extends ReplacementSpan {
    private final CodepointTable glyph;

    public GlyphSpan(CodepointTable glyph) {
        this.glyph = glyph;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Typeface old = paint.getTypeface();
        paint.setTypeface((Typeface) glyph.source.tertiary);
        if (fm != null) {
            paint.getFontMetricsInt(fm);
        }
        int width = Math.round(paint.measureText((char[]) glyph.source.primary, glyph.slot * 2, 2));
        paint.setTypeface(old);
        return width;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
            int bottom, Paint paint) {
        Typeface old = paint.getTypeface();
        paint.setTypeface((Typeface) glyph.source.tertiary);
        canvas.drawText((char[]) glyph.source.primary, glyph.slot * 2, 2, x, y, paint);
        paint.setTypeface(old);
    }
}
