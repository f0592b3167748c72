/*
 * Draws a Lottie gradient stroke. The constructor turns the stroke spec's cap, join, width and
 * dash settings into BaseContent paint settings, and wires three keyframe animations (color stops,
 * start point, end point) to the layer with this object as listener. draw builds a linear or
 * radial Shader from their current values, caches it under a key derived from animation progress,
 * and sets it on the paint before BaseContent draws. A COLOR value callback can override the stop
 * colors, which resolveColors applies whenever a shader is built.
 */
package app.notch;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;

import app.notch.bV;
import com.airbnb.lottie.LottieProperty;

public final class GradientStrokeRenderer extends BaseContent {
    public final boolean hidden;
    /**
     * 1 selects a linear gradient; any other value draws a radial one.
     */
    public final int gradientType;
    public final String name;
    public final KeyframeValueAnimation endPoint;
    public final RectF rect;
    public final KeyframeValueAnimation startPoint;
    public final KeyframeValueAnimation colorStops;
    /**
     * Holds built LinearGradient shaders under the getCacheKey value; radialCache does the same
     * for radial shaders.
     */
    public final bV linearCache;
    /**
     * Composition duration divided by 32 and truncated. Progress is multiplied by it to form cache
     * keys: a duration of 3200 gives 100, so progress steps of 0.01 get distinct keys. Below 32 it
     * is 0, every key is 17, and the first shader built is reused.
     */
    public final int cacheScale;
    /**
     * Set by addValueCallback for COLOR; null means the animated stop colors are used as they are.
     */
    public ConstantValueAnimation colorCallback;
    public final bV radialCache;

    public GradientStrokeRenderer(AnimatedDrawable lottieDrawable, AnimatedLayer baseLayer, StrokeSpec shapeStroke) {
        // Cap maps 0 to BUTT, 1 to ROUND and anything else to SQUARE. Join maps 0 to MITER, 1 to
        // ROUND, 2 to BEVEL and anything else to null. Both values pass through
        // ResourceUtils.toZeroBased first.
        super(lottieDrawable, baseLayer, ResourceUtils.toZeroBased(shapeStroke.capStyle) != 0 ? ResourceUtils.toZeroBased(shapeStroke.capStyle) != 1 ? Paint.Cap.SQUARE : Paint.Cap.ROUND : Paint.Cap.BUTT, ResourceUtils.toZeroBased(shapeStroke.joinStyle) != 0 ? ResourceUtils.toZeroBased(shapeStroke.joinStyle) != 1 ? ResourceUtils.toZeroBased(shapeStroke.joinStyle) != 2 ? null : Paint.Join.BEVEL : Paint.Join.ROUND : Paint.Join.MITER, shapeStroke.miterLimit, shapeStroke.colorSpec, shapeStroke.width, shapeStroke.dashPattern, shapeStroke.dashOffset);
        this.linearCache = new bV();
        this.radialCache = new bV();
        this.rect = new RectF();
        this.name = shapeStroke.name;
        this.gradientType = shapeStroke.gradientType;
        this.hidden = shapeStroke.hidden;
        this.cacheScale = (int) (lottieDrawable.composition.getDuration() / 32.0f);
        ValueAnimation colorAnimation = shapeStroke.colorStops.createAnimation();
        this.colorStops = (KeyframeValueAnimation) colorAnimation;
        // Each of the three animations notifies this object on update and is added to baseLayer.
        // getCacheKey reads their progress values.
        colorAnimation.addUpdateListener(this);
        baseLayer.addAnimation(colorAnimation);
        ValueAnimation startAnimation = shapeStroke.startPoint.createAnimation();
        this.startPoint = (KeyframeValueAnimation) startAnimation;
        startAnimation.addUpdateListener(this);
        baseLayer.addAnimation(startAnimation);
        ValueAnimation endAnimation = shapeStroke.endPoint.createAnimation();
        this.endPoint = (KeyframeValueAnimation) endAnimation;
        endAnimation.addUpdateListener(this);
        baseLayer.addAnimation(endAnimation);
    }

    /**
     * When a COLOR callback is set, returns its colors. It reuses iArr when the lengths match,
     * which writes into the ColorStops values array passed from draw, and allocates a new array
     * otherwise. With no callback, iArr comes back unchanged.
     */
    public final int[] resolveColors(int[] iArr) {
        ConstantValueAnimation constantValueAnimation = this.colorCallback;
        if (constantValueAnimation != null) {
            Integer[] numArr = (Integer[]) constantValueAnimation.getValue();
            if (iArr.length == numArr.length) {
                for (int i = 0; i < iArr.length; i++) {
                    iArr[i] = numArr[i].intValue();
                }
            } else {
                iArr = new int[numArr.length];
                for (int i2 = 0; i2 < numArr.length; i2++) {
                    iArr[i2] = numArr[i2].intValue();
                }
            }
        }
        return iArr;
    }

    @Override
    public void draw(Canvas canvas, Matrix matrix, int i, ShadowStyle shadowStyle) {
        Shader shader;
        if (this.hidden) {
            return;
        }
        getBounds(this.rect, matrix, false);
        if (this.gradientType == 1) {
            // A shader is built only on a cache miss, so frames whose rounded progress gives the
            // same key reuse one shader.
            long cacheKey = getCacheKey();
            shader = (LinearGradient) this.linearCache.b(cacheKey);
            if (shader == null) {
                PointF pointF = (PointF) this.startPoint.getValue();
                PointF pointF2 = (PointF) this.endPoint.getValue();
                ColorStops gradientColor = (ColorStops) this.colorStops.getValue();
                shader = new LinearGradient(pointF.x, pointF.y, pointF2.x, pointF2.y, resolveColors(gradientColor.values), gradientColor.positions, Shader.TileMode.CLAMP);
                this.linearCache.e(cacheKey, shader);
            }
        } else {
            long cacheKey2 = getCacheKey();
            shader = (RadialGradient) this.radialCache.b(cacheKey2);
            if (shader == null) {
                PointF pointF3 = (PointF) this.startPoint.getValue();
                PointF pointF4 = (PointF) this.endPoint.getValue();
                ColorStops gradientColor2 = (ColorStops) this.colorStops.getValue();
                int[] resolveColors = resolveColors(gradientColor2.values);
                float[] fArr = gradientColor2.positions;
                float f = pointF3.x;
                float f2 = pointF3.y;
                // The radius is the distance from start to end point; for example, start (0,0) and
                // end (3,4) give 5.
                shader = new RadialGradient(f, f2, (float) Math.hypot(pointF4.x - f, pointF4.y - f2), resolveColors, fArr, Shader.TileMode.CLAMP);
                this.radialCache.e(cacheKey2, shader);
            }
        }
        this.paint.setShader(shader);
        super.draw(canvas, matrix, i, shadowStyle);
    }

    @Override
    public void addValueCallback(ColorFilter colorFilter, TaggedHolder lottieValueCallback) {
        super.addValueCallback(colorFilter, lottieValueCallback);
        // Only COLOR is handled here. Any previous override animation is removed from the layer
        // first, so at most one stays registered, and a null callback just clears the override.
        if (colorFilter == LottieProperty.COLOR) {
            ConstantValueAnimation constantValueAnimation = this.colorCallback;
            AnimatedLayer baseLayer = this.layer;
            if (constantValueAnimation != null) {
                baseLayer.removeAnimation(constantValueAnimation);
            }
            if (lottieValueCallback == null) {
                this.colorCallback = null;
                return;
            }
            ConstantValueAnimation constantValueAnimation2 = new ConstantValueAnimation(lottieValueCallback, null);
            this.colorCallback = constantValueAnimation2;
            constantValueAnimation2.addUpdateListener(this);
            baseLayer.addAnimation(this.colorCallback);
        }
    }

    @Override
    public String getName() {
        return this.name;
    }

    /**
     * Starts at 17 and, for each of the three rounded progress values that is non-zero, multiplies
     * in that value with a factor 31. Example: cacheScale 100 and progress 0.5, 0, 0.25 give
     * rounds 50, 0, 25, so 31*17*50 = 26350, then 26350*31*25 = 20421250.
     */
    public final int getCacheKey() {
        int i = 17;
        int round = Math.round(this.startPoint.progress * this.cacheScale);
        int round2 = Math.round(this.endPoint.progress * this.cacheScale);
        int round3 = Math.round(this.colorStops.progress * this.cacheScale);
        if (round != 0) {
            i = 31 * (i * round);
        }
        if (round2 != 0) {
            i *= 31 * round2;
        }
        return round3 != 0 ? i * 31 * round3 : i;
    }
}
