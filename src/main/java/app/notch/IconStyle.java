package app.notch;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * A shape to draw toward: the island's back bounds with their corner radius and the extra card
 * rects beside them. The duo capsule's instance (kind 0) also carries the icon paint, the icon
 * scale and the hotspot icon.
 */
public final class IconStyle {
    /** The scale the duo capsule's icons rest at; drawn sizes are relative to it. */
    public static final float RESTING_SCALE = 1.3F;

    public final int kind;
    public final RectF rect = new RectF();
    public float radius;
    public final ArrayList<RectF> rects = new ArrayList<>();
    public Paint paint;
    public float scale = RESTING_SCALE;
    public Drawable hotspotDrawable;

    public IconStyle() {
        this(-1);
    }

    public IconStyle(int kind) {
        this.kind = kind;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * Draws the hotspot icon centred on (centerX, centerY) when the connection is a hotspot
     * (type 3) and returns true; any other type, or a missing icon, returns false so the caller
     * draws its own connection icon.
     */
    public boolean drawHotspot(Canvas canvas, int connectionType, float centerX, float centerY,
            float width, float height) {
        Drawable icon = hotspotDrawable;
        if (connectionType != 3 || icon == null) {
            return false;
        }
        float factor = scale / RESTING_SCALE;
        float halfWidth = width * factor / 2.0F;
        float halfHeight = height * factor / 2.0F;
        icon.setBounds(Math.round(centerX - halfWidth), Math.round(centerY - halfHeight),
                Math.round(centerX + halfWidth), Math.round(centerY + halfHeight));
        if (paint != null) {
            icon.setAlpha(paint.getAlpha());
        }
        icon.draw(canvas);
        return true;
    }
}
