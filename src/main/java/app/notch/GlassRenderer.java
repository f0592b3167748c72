package app.notch;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Plain stand-in for the navigation slider's glass renderer: draws the thumb as a plain rounded
 * fill and keeps the state the slider sets (darkMode, selectionProgress). Also gives each root
 * tab's selected tint.
 */
public final class GlassRenderer {
    /** Selected tint of the four root tabs: home, Siri, new, my. */
    public static final int[] TAB_COLORS = {0xFF007AFF, 0xFFAF52DE, 0xFFFF9500, 0xFF34C759};

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** True while the thumb is pressed, settling or moving. */
    public boolean darkMode;
    /** Thumb lift, about -0.15..1.2. */
    public float selectionProgress;
    public boolean released;

    public static int colorForIndex(int index) {
        return TAB_COLORS[Math.floorMod(index, TAB_COLORS.length)];
    }

    /**
     * Draws the thumb between (left, top) and (right, bottom) onto the canvas; returns false when
     * nothing was drawn, so the caller draws its own thumb.
     */
    public final boolean drawGlass(Canvas canvas, View host, View blurTarget, View[] items, int width, int height,
                                   float minX, float bandTop, float maxX, float bandBottom,
                                   float left, float top, float right, float bottom, boolean dark, float glow) {
        if (this.released || canvas == null || right <= left || bottom <= top) {
            return false;
        }
        float lift = Math.max(0.0f, Math.min(1.0f, this.selectionProgress));
        int alpha = Math.round((dark ? 110 : 125) + 40 * lift + 30 * Math.max(0.0f, Math.min(1.0f, glow)));
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(dark ? Color.argb(alpha, 255, 255, 255) : Color.argb(alpha, 195, 198, 203));
        float cap = (bottom - top) * 0.5f;
        canvas.drawRoundRect(left, top, right, bottom, cap, cap, this.paint);
        return true;
    }

    public final void release() {
        this.released = true;
    }
}
