/*
 * Holds the colors, paints and path that shadow drawing needs, all built once per instance: black
 * at alpha 68 for ambient, 20 for spot and 0 for transparent, a fully transparent clear paint, and
 * dithered fill and blur paints.
 */
package app.notch;

import androidx.core.graphics.ColorUtils;
import android.graphics.Paint;
import android.graphics.Path;

public final class ShadowPaints {
    /**
     * Static gradient buffers shared by every instance: the color arrays start as zeros, and
     * QUAD_POSITIONS repeats 0 so its first two stops coincide.
     */
    public static final int[] TRIPLE_COLORS = new int[3];
    public static final float[] TRIPLE_POSITIONS = {0f, 0.5f, 1f};
    public static final int[] QUAD_COLORS = new int[4];
    public static final float[] QUAD_POSITIONS = {0f, 0f, 0.5f, 1f};

    public final Paint ambientPaint;
    public final Paint clearPaint;
    public final Paint fillPaint;
    public final Paint blurPaint;
    public final int ambientShadowColor;
    public final int spotShadowColor;
    public final int transparentColor;
    public final Path shadowPath = new Path();

    public ShadowPaints() {
        clearPaint = new Paint();
        ambientPaint = new Paint();
        ambientShadowColor = ColorUtils.setAlphaComponent(0xFF000000, 68);
        spotShadowColor = ColorUtils.setAlphaComponent(0xFF000000, 20);
        transparentColor = ColorUtils.setAlphaComponent(0xFF000000, 0);
        ambientPaint.setColor(ambientShadowColor);
        clearPaint.setColor(0);

        fillPaint = new Paint(Paint.DITHER_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        // Copies fillPaint's dither flag and fill style as they are now; later changes to
        // fillPaint do not carry over.
        blurPaint = new Paint(fillPaint);
    }
}
