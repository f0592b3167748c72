/*
 * Draws a stroke that follows the rounded outline of the view it belongs to, sized to that view
 * rather than to its own bounds. Each draw works out eight corner radii from one of these sources:
 * a CustomRadiusCardView's static shape settings, a CompassRingDrawable background's radius, a
 * GradientDrawable background used directly or found as a layer, or else the card view's default
 * radius. The radii are clamped to the view and inset by half the stroke, and the cached path is
 * rebuilt only when the size, path style or radii change. The paint starts fully transparent, so
 * nothing appears until its colour is set.
 */
package app.notch;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.view.View;

import com.zentenix.notchscreenview.customviews.CustomRadiusCardView;

import java.util.Arrays;

public final class RoundedViewDrawable extends Drawable {

    public final View view;
    public final Paint strokePaint;
    public final float strokeWidth;
    public final Path clipPath = new Path();
    public final RectF rect = new RectF();
    public final Outline outline = new Outline();
    public final float[] radii = new float[8];
    public final float[] lastRadii = new float[8];
    public int lastWidth = -1;
    public int lastHeight = -1;
    /**
     * Path style used for the cached path, compared on each draw to decide whether to rebuild.
     */
    public boolean lastFlag;

    public RoundedViewDrawable(View view, float strokeWidth) {
        this.strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.view = view;
        this.strokeWidth = strokeWidth;
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(0);
    }

    /**
     * Caps a radius at half the short side, then subtracts half the stroke; radius 40 on a 60x30
     * view with stroke 2 gives min(40, 15) - 1 = 14, and never below 0.
     */
    public final float clampRadius(float radius, float halfShortSide) {
        return Math.max(Math.min(radius, halfShortSide) - strokeWidth * 0.5f, 0f);
    }

    /**
     * Fills the array in addRoundRect order, as x,y pairs for top-left, top-right, bottom-right
     * and bottom-left; slots 0 to 3 are the top corners and 4 to 7 the bottom ones.
     */
    public final void fillRadii(float topLeftRight, float bottomLeftRight, float halfShortSide) {
        for (int i = 0; i < 4; i++) radii[i] = clampRadius(topLeftRight, halfShortSide);
        for (int i = 4; i < 8; i++) radii[i] = clampRadius(bottomLeftRight, halfShortSide);
    }

    @Override
    public final void draw(Canvas canvas) {
        View v = view;
        int viewWidth = v.getWidth();
        int viewHeight = v.getHeight();
        // A view that has not been laid out yet has nothing to trace.
        if (viewWidth <= 0 || viewHeight <= 0) return;
        Paint paint = strokePaint;
        // Nothing to draw while the stroke colour is fully transparent
        if (paint.getColor() >>> 24 == 0) return;

        float halfShortSide = Math.min(viewWidth, viewHeight) * 0.5f;
        boolean isCardView = v instanceof CustomRadiusCardView;
        float[] rr = radii;

        if (isCardView) {
            CustomRadiusCardView card = (CustomRadiusCardView) v;
            int shapeMode = CustomRadiusCardView.getShapeMode();
            // In shape mode 1 all four corners use the mode's radius; otherwise the top corners
            // are square and only the bottom corners are rounded.
            boolean hasShapeMode = shapeMode == 1;
            float cornerRadius = card.usesShapeRadii
                    ? CustomRadiusCardView.shapeRadii[hasShapeMode ? 1 : 0]
                    : CustomRadiusCardView.defaultRadius;
            float cardTopLeftRight = hasShapeMode ? cornerRadius : 0f;
            float cardBottomLeftRight = cornerRadius;
            fillRadii(cardTopLeftRight, cardBottomLeftRight, halfShortSide);
        } else {
            Drawable bg = v.getBackground();
            if (bg instanceof CompassRingDrawable) {
                float r = ((CompassRingDrawable) bg).cornerRadius;
                fillRadii(r, r, halfShortSide);
            } else {
                GradientDrawable gd = null;
                if (bg instanceof GradientDrawable) {
                    gd = (GradientDrawable) bg;
                } else if (bg instanceof LayerDrawable) {
                    LayerDrawable layer = (LayerDrawable) bg;
                    // Only the first GradientDrawable layer is used.
                    for (int i = 0; i < layer.getNumberOfLayers(); i++) {
                        if (layer.getDrawable(i) instanceof GradientDrawable) {
                            gd = (GradientDrawable) layer.getDrawable(i);
                            break;
                        }
                    }
                }
                float[] gradientRadii = null;
                if (gd != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        gradientRadii = gd.getCornerRadii();
                    } else if (gd.getShape() == GradientDrawable.RECTANGLE && !gd.getBounds().isEmpty()) {
                        Outline outline = this.outline;
                        gd.getOutline(outline);
                        // A negative outline radius means the outline is not one uniform rounded
                        // rectangle, so per-corner radii are read instead.
                        if (outline.getRadius() < 0f) gradientRadii = gd.getCornerRadii();
                    }
                }
                if (gradientRadii != null && gradientRadii.length == 8) {
                    for (int i = 0; i < 8; i++) {
                        rr[i] = clampRadius(gradientRadii[i], halfShortSide);
                    }
                } else {
                    // Falls back to one uniform radius, from the gradient or else from the card
                    // view's default.
                    float gradientCornerRadius = gd != null ? gd.getCornerRadius() : CustomRadiusCardView.getRadius();
                    fillRadii(gradientCornerRadius, gradientCornerRadius, halfShortSide);
                }
            }
        }

        boolean interactivePath = RoundedCornerHelper.isShapeMode();
        Path path = clipPath;
        float[] lastRadii = this.lastRadii;
        // Rebuild the path only when size, path style or radii changed
        if (viewWidth != lastWidth || viewHeight != lastHeight || interactivePath != lastFlag || !Arrays.equals(rr, lastRadii)) {
            float half = strokeWidth * 0.5f;
            RectF rectF = rect;
            // Inset by half the stroke because the stroke is centred on the path, so it stays
            // inside the view.
            rectF.set(half, half, viewWidth - half, viewHeight - half);
            path.rewind();
            if (isCardView) {
                RoundedCornerHelper.addRoundedPath(path, rectF, rr, v);
            } else {
                path.addRoundRect(rectF, rr, Path.Direction.CW);
            }
            lastWidth = viewWidth;
            lastHeight = viewHeight;
            lastFlag = interactivePath;
            System.arraycopy(rr, 0, lastRadii, 0, 8);
        }
        canvas.drawPath(path, paint);
    }

    @Override
    public final void setAlpha(int alpha) {
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
