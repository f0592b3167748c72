/*
 * Lottie-style stroke content that draws a stroke whose color comes from a keyframe animation and
 * can also be filtered through a color filter value callback. The constructor maps the stroke's
 * cap and join ordinals to Paint values and registers the color animation with the base layer.
 * draw sets the paint color, and the filter if one is present, on each call before delegating to
 * BaseContent. addValueCallback either replaces the color callback or swaps the filter animation
 * on the layer.
 */
package app.notch;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import com.airbnb.lottie.LottieProperty;

public final class StrokeContent extends BaseContent {

    public final AnimatedLayer animatableTransform;
    public final ColorKeyframe colorAnimation;
    public ConstantValueAnimation colorFilterValue;
    public final boolean hidden;
    public final String shapeName;

    public StrokeContent(AnimatedDrawable lottieDrawable, AnimatedLayer baseLayer, DrawStyleInfo stroke) {
        // Cap ordinal 0 gives BUTT, 1 gives ROUND and any other value gives SQUARE; join ordinal 0
        // gives MITER, 1 gives ROUND, 2 gives BEVEL and any other value gives null.
        super(lottieDrawable, baseLayer,
                EnumOrdinals.ordinal(stroke.lineCap) != 0
                        ? (EnumOrdinals.ordinal(stroke.lineCap) != 1 ? Paint.Cap.SQUARE : Paint.Cap.ROUND)
                        : Paint.Cap.BUTT,
                EnumOrdinals.ordinal(stroke.lineJoin) != 0
                        ? (EnumOrdinals.ordinal(stroke.lineJoin) != 1
                        ? (EnumOrdinals.ordinal(stroke.lineJoin) != 2 ? null : Paint.Join.BEVEL)
                        : Paint.Join.ROUND)
                        : Paint.Join.MITER,
                stroke.width, stroke.opacityAnimation, stroke.miterLimit,
                stroke.lineDashPattern, stroke.dashOffset);
        animatableTransform = baseLayer;
        shapeName = stroke.name;
        hidden = stroke.hidden;
        BaseAnimation animation = stroke.color.createAnimation();
        colorAnimation = (ColorKeyframe) animation;
        // Registers this content as an update listener and attaches the animation to the layer, so
        // the color advances along with the layer.
        animation.addUpdateListener(this);
        baseLayer.addAnimation(animation);
    }

    @Override
    public final void draw(Canvas canvas, Matrix matrix, int i, ShadowStyle shadow) {
        // Hidden strokes skip drawing entirely, including the base content.
        if (hidden) {
            return;
        }
        ColorKeyframe colorKeyframe = colorAnimation;
        // The color is recomputed on every draw from the keyframe's interpolator and its current
        // progress.
        int keyframeAlpha = colorKeyframe.computeColorValue(
                colorKeyframe.keyframe.getInterpolator(),
                colorKeyframe.getProgress());
        Paint paint = this.paint;
        paint.setColor(keyframeAlpha);
        ConstantValueAnimation filterAnimation = colorFilterValue;
        if (filterAnimation != null) {
            paint.setColorFilter((ColorFilter) filterAnimation.computeValue());
        }
        super.draw(canvas, matrix, i, shadow);
    }

    @Override
    public final String getName() {
        return shapeName;
    }

    @Override
    public final void addValueCallback(ColorFilter property, OrbRenderer callback) {
        super.addValueCallback(property, callback);
        PointF pointF = LottieProperty.POSITION;
        Integer num = 2;
        ColorKeyframe colorKeyframe = colorAnimation;
        if ((Object) property == num) {
            colorKeyframe.setValueCallback(callback);
        } else if (property == LottieProperty.COLOR_FILTER) {
            ConstantValueAnimation filterAnimation = colorFilterValue;
            AnimatedLayer baseLayer = animatableTransform;
            // Any earlier filter animation is removed from the layer first, so only one stays
            // attached.
            if (filterAnimation != null) {
                baseLayer.removeAnimation(filterAnimation);
            }
            // A null callback only removes the filter animation.
            if (callback == null) {
                colorFilterValue = null;
                return;
            }
            // The new filter animation is attached to both this content and the layer, and draw
            // reads its value on each call.
            ConstantValueAnimation newFilterAnimation = new ConstantValueAnimation(callback, null);
            colorFilterValue = newFilterAnimation;
            newFilterAnimation.attach(this);
            baseLayer.addAnimation(newFilterAnimation);
        }
    }
}
