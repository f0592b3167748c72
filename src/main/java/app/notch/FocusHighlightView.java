/*
 * Overlay view that animates a rounded highlight between a target rectangle and a small rounded
 * square. startAnimation copies the target geometry, colors and a size cap and sets animating;
 * onDraw then builds a MorphShape from the progress field and paints it with drawShape, plus an
 * optional outline. When not inverted, the part rects slide to the target center while the main
 * rect shrinks to a circle and fades; when inverted, a small circle fades in and grows into the
 * full rect. Target coordinates are in screen space and are shifted by this view's own screen
 * position.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;

public final class FocusHighlightView extends View {
    public final int mode;
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF bounds = new RectF();
    public final int[] screenLocation = new int[2];

    /**
     * Scratch shape that is rewritten for each piece drawn in onDraw; the outline step afterwards
     * uses the values of the last piece drawn.
     */
    public final MorphShape currentShape = new MorphShape();
    /**
     * Private copy of the target geometry, including fresh RectF copies of the part rects, so
     * later changes to the caller's IconStyle do not affect a running animation.
     */
    public final IconStyle targetShape = new IconStyle();

    public int fillColor = 0xFF000000;

    public boolean inverted;
    public int strokeColor;
    public float progress;
    public float maxRadius;
    public boolean animating;

    public FocusHighlightView(AccessibilityService service, int mode) {
        super(service);
        this.mode = mode;
        setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    public final void drawShape(Canvas canvas) {
        MorphShape shape = this.currentShape;
        // A fully transparent shape is skipped, which also leaves bounds as they were after the
        // previous draw.
        if (shape.alpha <= 0.0f) return;

        Paint fill = this.fillPaint;
        // The shape alpha scales the fill color's own alpha byte: color alpha 255 at shape alpha
        // 0.5 gives 128.
        fill.setAlpha(Math.round((fillColor >>> 24) * shape.alpha));

        RectF rect = this.bounds;
        float cx = shape.centerX;
        float hw = shape.width * 0.5f;
        float cy = shape.centerY;
        float hh = shape.height * 0.5f;
        rect.set(cx - hw, cy - hh, cx + hw, cy + hh);

        float r = shape.radius;
        canvas.drawRoundRect(rect, r, r, fill);
    }

    public final void startAnimation(boolean isInverted, IconStyle target, int fillColor) {
        inverted = isInverted;

        IconStyle dst = this.targetShape;
        RectF targetBounds = target.rect;
        dst.rect.set(targetBounds);
        dst.radius = target.radius;
        ArrayList<RectF> dstRects = dst.rects;
        dstRects.clear();
        ArrayList<RectF> srcRects = target.rects;
        int n = srcRects.size();
        for (int i = 0; i < n; i++) {
            dstRects.add(new RectF(srcRects.get(i)));
        }

        this.fillColor = fillColor;

        // The outline color comes from the active controller's theme, and only when not inverted
        int strokeFrom = 0;
        if (!isInverted) {
            NotchController2 controller = NotchController2.instance;
            int themeColor = 0;
            if (controller != null) {
                themeColor = controller.colorMapper.outlineColor;
            }
            strokeFrom = themeColor;
        }
        this.strokeColor = strokeFrom;

        // The outline width is 1dp in pixels and is recomputed on every start.
        this.strokePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, this.getContext().getResources().getDisplayMetrics()));

        float targetHeight = targetBounds.height();
        float initialRadius = this.getResources().getDisplayMetrics().density;
        // This caps the collapsed size at 32% of the target height, clamped between 2dp and 11dp;
        // at density 3, a 60px target gives 19.2, a 200px target gives 33 and a 10px target gives
        // 6.
        this.maxRadius = Math.max(2.0f * initialRadius, Math.min(targetHeight * 0.32f, initialRadius * 11.0f));
        // Resetting progress and setting animating makes the next onDraw start from the first
        // frame.
        this.progress = 0.0f;
        this.animating = true;
        this.invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Nothing is drawn until startAnimation has run.
        if (!animating) return;

        int[] loc = screenLocation;
        // Subtracting this view's screen position turns the screen-space target rects into local
        // drawing coordinates.
        getLocationOnScreen(loc);

        float offsetX = (float) loc[0];
        float offsetY = (float) loc[1];
        IconStyle target = targetShape;
        RectF tb = target.rect;
        float tcx = tb.centerX() - offsetX;
        float tcy = tb.centerY() - offsetY;
        MorphShape shape = currentShape;

        fillPaint.setColor(fillColor);

        if (!inverted) {
            // Each part rect moves toward the target center, then the main shape shrinks and fades out
            ArrayList<RectF> cards = target.rects;
            int n = cards.size();
            for (int i = 0; i < n; i++) {
                RectF card = cards.get(i);
                float p = progress;
                float ccx = card.centerX() - offsetX;
                float ccy = card.centerY() - offsetY;
                float size = Math.min(card.width(), card.height());
                // parts stay fully visible until progress reaches 0.4, then disappear
                float gf = p >= 0.4f ? 0.0f : 1.0f;
                // Parts travel to the target center over the first 40% of progress; after that gf
                // is 0 and drawShape skips them, so eased factors past 1 are never shown.
                float nx = AppSupport.lerp(ccx, tcx, AppSupport.smoothStep(Math.max(0.0f, Math.min(1.0f, p)) / 0.4f));
                float ny = AppSupport.lerp(ccy, tcy, AppSupport.smoothStep(Math.max(0.0f, Math.min(1.0f, p)) / 0.4f));
                shape.set(nx, ny, size, size, size * 0.5f, gf);
                drawShape(canvas);
            }
            float p = progress;
            float tw = tb.width();
            float th = tb.height();
            float r = target.radius;
            float mr = maxRadius;
            float width, radius, height, alpha;
            float cp = Math.max(0.0f, Math.min(1.0f, p));
            // In the first 55%, the width narrows to the shorter side and the corners round to
            // half the height; a 300x60 target ends this phase at 60x60 with radius 30 once the
            // eased factor reaches 1.
            if (cp <= 0.55f) {
                float s = AppSupport.smoothStep(cp / 0.55f);
                float minDim = Math.min(tw, th);
                width = AppSupport.lerp(tw, minDim, s);
                radius = AppSupport.lerp(r, th * 0.5f, s);
                height = th;
            } else {
                // In the remaining 45%, the circle shrinks from the shorter side toward maxRadius
                // when that is smaller, keeping the radius at half the width.
                float s = AppSupport.smoothStep((cp - 0.55f) / 0.45f);
                float minMaxDim = Math.min(mr, Math.min(tw, th));
                width = AppSupport.lerp(Math.min(tw, th), minMaxDim, s);
                radius = width * 0.5f;
                height = width;
            }
            // Opacity stays full until 80% of progress, then fades over the last 20%.
            alpha = cp <= 0.8f ? 1.0f : 1.0f - AppSupport.smoothStep((cp - 0.8f) / 0.19999999f);
            shape.set(tcx, tcy, width, height, radius, alpha);
        } else {
            // The shape grows from a small square to the full target rect while fading in
            float p = progress;
            float tw = tb.width();
            float th = tb.height();
            float r = target.radius;
            float mr = maxRadius;
            float width, radius, height, alpha;
            float cp = Math.max(0.0f, Math.min(1.0f, p));
            float minDim = Math.min(tw, th);
            // The inverted path runs the steps in reverse: over the first 36%, a circle grows from
            // the maxRadius-capped size to the shorter side; after that it widens to the full rect
            // and returns to the target corner radius.
            if (cp <= 0.36f) {
                float s = AppSupport.smoothStep(cp / 0.36f);
                width = AppSupport.lerp(Math.min(mr, minDim), minDim, s);
                radius = width * 0.5f;
                height = width;
            } else {
                float s = AppSupport.smoothStep((cp - 0.36f) / 0.64f);
                width = AppSupport.lerp(minDim, tw, s);
                radius = AppSupport.lerp(th * 0.5f, r, s);
                height = th;
            }
            // The fade-in uses only the first 12% of progress.
            alpha = cp >= 0.12f ? 1.0f : AppSupport.smoothStep(cp / 0.12f);
            shape.set(tcx, tcy, width, height, radius, alpha);
        }
        drawShape(canvas);

        // The outline needs a stroke color with a nonzero alpha byte and a visible main shape;
        // inverted animations get a zero stroke color from startAnimation, so they draw no
        // outline.
        if (strokeColor >>> 24 != 0 && !(shape.alpha <= 0.0f)) {
            float strokeHalf = strokePaint.getStrokeWidth() * 0.5f;
            strokePaint.setColor(strokeColor);
            strokePaint.setAlpha(Math.round((strokeColor >>> 24) * shape.alpha));
            // Insetting by half the stroke keeps the outline inside the rect drawShape just
            // filled, and the radius shrinks by the same amount, clamped at 0.
            bounds.inset(strokeHalf, strokeHalf);
            float strokeRadius = Math.max(shape.radius - strokeHalf, 0.0f);
            canvas.drawRoundRect(bounds, strokeRadius, strokeRadius, strokePaint);
        }
    }
}
