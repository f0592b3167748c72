package app.notch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * The island's cover inside the edge-glow overlay: it draws the island (and the cutout pill) as
 * solid black shapes, so the real island can be hidden while the overlay shows. onShown runs when
 * the cover is attached, onHidden when it leaves the window.
 */
public final class EdgeGlowView extends View {
    public final RectF islandBounds;
    public final RectF pillBounds;
    public final Runnable onShown;
    public final Runnable onHidden;
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public EdgeGlowView(Context context, RectF islandBounds, RectF pillBounds, Runnable onShown, Runnable onHidden) {
        super(context);
        this.islandBounds = new RectF(islandBounds);
        this.pillBounds = pillBounds != null ? new RectF(pillBounds) : null;
        this.onShown = onShown;
        this.onHidden = onHidden;
        this.fillPaint.setColor(Color.BLACK);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Posted, so the cover has drawn once before the real island goes.
        if (this.onShown != null) {
            post(this.onShown);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (this.onShown != null) {
            removeCallbacks(this.onShown);
        }
        super.onDetachedFromWindow();
        if (this.onHidden != null) {
            this.onHidden.run();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The overlay window is full screen from the top-left, so screen bounds are view bounds.
        float radius = this.islandBounds.height() / 2.0F;
        canvas.drawRoundRect(this.islandBounds, radius, radius, this.fillPaint);
        if (this.pillBounds != null && !this.pillBounds.isEmpty()) {
            float pillRadius = this.pillBounds.height() / 2.0F;
            canvas.drawRoundRect(this.pillBounds, pillRadius, pillRadius, this.fillPaint);
        }
    }
}
