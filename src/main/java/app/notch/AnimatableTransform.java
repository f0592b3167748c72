/*
 * Holds the animated parts of a layer transform and turns their current values into an
 * android.graphics.Matrix. The parts are anchor point, position, scale, rotation, skew, skew angle
 * and three opacities. The constructor builds each slot from a PipelineStage, and addAnimations
 * and addUpdateListeners then hook the slots into a layer and a listener. setValueCallback hands a
 * slot a value callback for a LottieProperty key, or creates the slot if it is missing. getMatrix
 * composes the full transform and getMatrixForProgress a partial one; both reset and return the
 * same matrix field, and getMatrix also rewrites the shared skew array and matrices.
 */
package app.notch;

import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.PointF;

import java.util.Collections;
import com.airbnb.lottie.LottieProperty;

public final class AnimatableTransform
{
    /**
     * One result matrix reused by getMatrix and getMatrixForProgress; each call resets it, so a
     * reference returned earlier is overwritten by the next call of either method.
     */
    public final Matrix matrix;
    public AnimatableValue skew;
    public AnimatableValue skewAngle;
    public BaseAnimation opacity;
    public BaseAnimation position;
    /**
     * Scratch matrices for the skew step of getMatrix: 1 and 3 hold opposite rotations by the skew
     * angle and 2 holds the shear, rebuilt on every call.
     */
    public final Matrix skewMatrix1;
    public final Matrix skewMatrix2;
    public final Matrix skewMatrix3;
    /**
     * Nine entries in Matrix.setValues order (row-major 3x3), shared by all three skew matrices.
     */
    public final float[] skewValues;
    /**
     * When true, getMatrix turns the layer along the direction of position's motion and never
     * reads rotation.
     */
    public final boolean autoOrient;
    public BaseAnimation scale;
    public BaseAnimation rotation;
    public BaseAnimation anchorPoint;
    public BaseAnimation startOpacity;
    public BaseAnimation endOpacity;
    
    /**
     * Each PipelineStage field, first to ninth, feeds one slot; a null field leaves that slot
     * null, and opacity then simply stays unassigned.
     */
    public AnimatableTransform(final PipelineStage animatableTransform) {
        this.matrix = new Matrix();
        this.anchorPoint = ((animatableTransform.first == null) ? null : animatableTransform.first.getSession());
        this.position = ((animatableTransform.second == null) ? null : animatableTransform.second.getSession());
        this.scale = ((animatableTransform.third == null) ? null : animatableTransform.third.create());
        this.rotation = ((animatableTransform.fourth == null) ? null : animatableTransform.fourth.createAnimation());
        AnimatableValue skew;
        if (animatableTransform.eighth == null) {
            skew = null;
        }
        else {
            skew = animatableTransform.eighth.createAnimation();
        }
        this.skew = skew;
        this.autoOrient = animatableTransform.initialized;
        // The skew matrices are always allocated, since a skew callback may add a skew animation
        // later.
        if (this.skew != null) {
            this.skewMatrix1 = new Matrix();
            this.skewMatrix2 = new Matrix();
            this.skewMatrix3 = new Matrix();
            this.skewValues = new float[9];
        }
        else {
            this.skewMatrix1 = new Matrix();
            this.skewMatrix2 = new Matrix();
            this.skewMatrix3 = new Matrix();
            this.skewValues = new float[9];
        }
        this.skewAngle = ((animatableTransform.ninth == null) ? null : animatableTransform.ninth.createAnimation());
        if (animatableTransform.fifth != null) {
            this.opacity = animatableTransform.fifth.create();
        }
        if (animatableTransform.sixth != null) {
            this.startOpacity = animatableTransform.sixth.createAnimation();
        }
        else {
            this.startOpacity = null;
        }
        if (animatableTransform.seventh != null) {
            this.endOpacity = animatableTransform.seventh.createAnimation();
            return;
        }
        this.endOpacity = null;
    }
    
    /**
     * Registers all nine slots in a fixed order; unlike addUpdateListeners it does not skip empty
     * slots, so addAnimation receives null for each absent one.
     */
    public final void addAnimations(final AnimatedLayer animatedLayer) {
        animatedLayer.addAnimation(this.opacity);
        animatedLayer.addAnimation(this.startOpacity);
        animatedLayer.addAnimation(this.endOpacity);
        animatedLayer.addAnimation(this.anchorPoint);
        animatedLayer.addAnimation(this.position);
        animatedLayer.addAnimation(this.scale);
        animatedLayer.addAnimation(this.rotation);
        animatedLayer.addAnimation(this.skew);
        animatedLayer.addAnimation(this.skewAngle);
    }
    
    /**
     * Attaches the same listener to every non-null slot; a slot that setValueCallback creates
     * afterwards is not covered by an earlier call.
     */
    public final void addUpdateListeners(final Action4 updateListener) {
        if (this.opacity != null) {
            this.opacity.addUpdateListener(updateListener);
        }
        if (this.startOpacity != null) {
            this.startOpacity.addUpdateListener(updateListener);
        }
        if (this.endOpacity != null) {
            this.endOpacity.addUpdateListener(updateListener);
        }
        if (this.anchorPoint != null) {
            this.anchorPoint.addUpdateListener(updateListener);
        }
        if (this.position != null) {
            this.position.addUpdateListener(updateListener);
        }
        if (this.scale != null) {
            this.scale.addUpdateListener(updateListener);
        }
        if (this.rotation != null) {
            this.rotation.addUpdateListener(updateListener);
        }
        if (this.skew != null) {
            this.skew.addUpdateListener(updateListener);
        }
        if (this.skewAngle != null) {
            this.skewAngle.addUpdateListener(updateListener);
        }
    }
    
    /**
     * Matches the key by identity (==), not equals. For most keys an existing slot receives the
     * callback, while a missing slot is replaced by a ConstantValueAnimation built from the
     * callback and a start value: a new PointF, a new Vec2, 0 degrees or 100. Returns true when a
     * key was handled and false otherwise.
     */
    public final boolean setValueCallback(final ColorFilter colorFilter, final TaggedHolder taggedHolder) {
        if (colorFilter == LottieProperty.TRANSFORM_ANCHOR_POINT) {
            if (this.anchorPoint == null) {
                this.anchorPoint = new ConstantValueAnimation(taggedHolder, new PointF());
            }
            else {
                this.anchorPoint.setValueCallback(taggedHolder);
            }
        }
        else if (colorFilter == LottieProperty.TRANSFORM_POSITION) {
            if (this.position == null) {
                this.position = new ConstantValueAnimation(taggedHolder, new PointF());
            }
            else {
                this.position.setValueCallback(taggedHolder);
            }
        }
        else if (colorFilter == LottieProperty.TRANSFORM_POSITION_X && this.position instanceof SplitPositionAnimation) {
            ((SplitPositionAnimation)this.position).xCallback = taggedHolder;
        }
        else if (colorFilter == LottieProperty.TRANSFORM_POSITION_Y && this.position instanceof SplitPositionAnimation) {
            ((SplitPositionAnimation)this.position).yCallback = taggedHolder;
        }
        else if (colorFilter == LottieProperty.TRANSFORM_SCALE) {
            if (this.scale == null) {
                this.scale = new ConstantValueAnimation(taggedHolder, new Vec2());
            }
            else {
                this.scale.setValueCallback(taggedHolder);
            }
        }
        else if (colorFilter == LottieProperty.TRANSFORM_ROTATION) {
            if (this.rotation == null) {
                this.rotation = new ConstantValueAnimation(taggedHolder, 0.0f);
            }
            else {
                this.rotation.setValueCallback(taggedHolder);
            }
        }
        else if ((Object)colorFilter == Integer.valueOf(3)) {
            if (this.opacity == null) {
                this.opacity = new ConstantValueAnimation(taggedHolder, 100);
            }
            else {
                this.opacity.setValueCallback(taggedHolder);
            }
        }
        else if (colorFilter == LottieProperty.TRANSFORM_START_OPACITY) {
            if (this.startOpacity == null) {
                this.startOpacity = new ConstantValueAnimation(taggedHolder, 100.0f);
            }
            else {
                this.startOpacity.setValueCallback(taggedHolder);
            }
        }
        else if (colorFilter == LottieProperty.TRANSFORM_END_OPACITY) {
            if (this.endOpacity == null) {
                this.endOpacity = new ConstantValueAnimation(taggedHolder, 100.0f);
            }
            else {
                this.endOpacity.setValueCallback(taggedHolder);
            }
        }
        else if (colorFilter == LottieProperty.TRANSFORM_SKEW) {
            if (this.skew == null) {
                // Skew slots are created as one-keyframe AnimatableValues at 0 and take the
                // callback afterwards, whereas the other new slots receive it through their
                // constructor.
                this.skew = new AnimatableValue(Collections.singletonList(new Keyframe(Float.valueOf(0.0f))));
            }
            this.skew.setValueCallback(taggedHolder);
        }
        else {
            if (colorFilter != LottieProperty.TRANSFORM_SKEW_ANGLE) {
                // Reached for any unmatched key, including TRANSFORM_POSITION_X or _Y when
                // position is not a SplitPositionAnimation.
                return false;
            }
            if (this.skewAngle == null) {
                this.skewAngle = new AnimatableValue(Collections.singletonList(new Keyframe(Float.valueOf(0.0f))));
            }
            this.skewAngle.setValueCallback(taggedHolder);
        }
        return true;
    }
    
    /**
     * Needed before each skew matrix is filled, because each fill writes only some of the nine
     * entries.
     */
    public final void resetSkewValues() {
        for (int i = 0; i < 9; ++i) {
            this.skewValues[i] = 0.0f;
        }
    }
    
    /**
     * Steps are pre-multiplied, so they act on a point in the reverse of code order: anchor point
     * to the origin, then scale, skew and rotation, and finally translation to position. A null
     * slot or null value skips its step, as do a zero translation and a zero rotation.
     */
    public final Matrix getMatrix() {
        final Matrix matrix = this.matrix;
        matrix.reset();
        final BaseAnimation position = this.position;
        if (position != null) {
            final PointF pointF = (PointF)position.getValue();
            if (pointF != null) {
                final float x = pointF.x;
                if (x != 0.0f || pointF.y != 0.0f) {
                    matrix.preTranslate(x, pointF.y);
                }
            }
        }
        if (this.autoOrient) {
            // With autoOrient set and no position, no rotation is applied at all.
            if (position != null) {
                // Rotate along the path by sampling the position slightly ahead.
                final float progress = position.progress;
                final PointF pointF2 = (PointF)position.getValue();
                final float x2 = pointF2.x;
                final float y = pointF2.y;
                // progress is restored right after the sample, so the position animation is left
                // where it was. Example: a sample 0.1 right and 0.1 down from the current point
                // gives atan2(0.1, 0.1) = 45 degrees.
                position.setProgress(progress + 1.0E-4f);
                final PointF pointF3 = (PointF)position.getValue();
                position.setProgress(progress);
                matrix.preRotate((float)Math.toDegrees(Math.atan2(pointF3.y - y, pointF3.x - x2)));
            }
        }
        else {
            final BaseAnimation rotation = this.rotation;
            if (rotation != null) {
                float floatValue;
                // rotation must be a ConstantValueAnimation or an AnimatableValue; any other type
                // fails the cast on the else path.
                if (rotation instanceof ConstantValueAnimation) {
                    floatValue = (float)rotation.getValue();
                }
                else {
                    floatValue = ((AnimatableValue)rotation).floatValue();
                }
                if (floatValue != 0.0f) {
                    matrix.preRotate(floatValue);
                }
            }
        }
        final AnimatableValue skew = this.skew;
        if (skew != null) {
            float n;
            // Without a skew angle n = 0 and n2 = 1; with one, n = cos(90 - angle) = sin(angle)
            // and n2 = sin(90 - angle) = cos(angle), in degrees.
            if (this.skewAngle == null) {
                n = 0.0f;
            }
            else {
                n = (float)Math.cos(Math.toRadians(-this.skewAngle.floatValue() + 90.0f));
            }
            float n2;
            if (this.skewAngle == null) {
                n2 = 1.0f;
            }
            else {
                n2 = (float)Math.sin(Math.toRadians(-this.skewAngle.floatValue() + 90.0f));
            }
            // Shear factor tan(skew); a skew of 45 degrees gives 1.
            final float n3 = (float)Math.tan(Math.toRadians(skew.floatValue()));
            this.resetSkewValues();
            final float[] skewValues = this.skewValues;
            skewValues[0] = n;
            // Entries 4 and 8 are written again two lines below, so skewMatrix1 ends as rows (n,
            // n2, 0), (-n2, n, 0), (0, 0, 1).
            skewValues[4] = (skewValues[1] = n2);
            skewValues[8] = (skewValues[3] = -n2);
            skewValues[4] = n;
            skewValues[8] = 1.0f;
            final Matrix skewMatrix1 = this.skewMatrix1;
            skewMatrix1.setValues(skewValues);
            this.resetSkewValues();
            final float[] skewValues2 = this.skewValues;
            skewValues2[0] = 1.0f;
            skewValues2[3] = n3;
            skewValues2[4] = 1.0f;
            skewValues2[8] = 1.0f;
            final Matrix skewMatrix2 = this.skewMatrix2;
            skewMatrix2.setValues(skewValues2);
            this.resetSkewValues();
            final float[] skewValues3 = this.skewValues;
            skewValues3[0] = n;
            // skewMatrix3 ends as rows (n, -n2, 0), (n2, n, 0), (0, 0, 1), the transpose and,
            // since n² + n2² = 1, the inverse of skewMatrix1.
            skewValues3[4] = (skewValues3[1] = -n2);
            skewValues3[8] = (skewValues3[3] = n2);
            skewValues3[4] = n;
            skewValues3[8] = 1.0f;
            final Matrix skewMatrix3 = this.skewMatrix3;
            skewMatrix3.setValues(skewValues3);
            // skewMatrix3 becomes skewMatrix3 · skewMatrix2 · skewMatrix1: rotate, shear, rotate
            // back. With skew 45 and no skew angle the product maps x' = x - y, y' = y.
            skewMatrix2.preConcat(skewMatrix1);
            skewMatrix3.preConcat(skewMatrix2);
            matrix.preConcat(skewMatrix3);
        }
        final BaseAnimation scale = this.scale;
        if (scale != null) {
            final Vec2 vec2 = (Vec2)scale.getValue();
            if (vec2 != null) {
                final float x3 = vec2.x;
                if (x3 != 1.0f || vec2.y != 1.0f) {
                    matrix.preScale(x3, vec2.y);
                }
            }
        }
        final BaseAnimation anchorPoint = this.anchorPoint;
        if (anchorPoint != null) {
            final PointF pointF4 = (PointF)anchorPoint.getValue();
            if (pointF4 != null) {
                final float x4 = pointF4.x;
                if (x4 != 0.0f || pointF4.y != 0.0f) {
                    // As the last pre-multiply this is the first step applied to a point, so
                    // scale, skew and rotation pivot on the anchor point.
                    matrix.preTranslate(-x4, -pointF4.y);
                }
            }
        }
        return matrix;
    }
    
    /**
     * Scales the current values by fraction n: translation linearly, scale as a power so that n =
     * 0 gives 1, and rotation linearly about the anchor point, or about (0,0) without one.
     * Example: n = 0.5 with position (100, 40), scale (4, 1) and rotation 90 gives translate (50,
     * 20), scale (2, 1) and rotate 45. Skew and autoOrient are not applied here.
     */
    public final Matrix getMatrixForProgress(final float n) {
        final BaseAnimation position = this.position;
        PointF pointF;
        if (position == null) {
            pointF = null;
        }
        else {
            pointF = (PointF)position.getValue();
        }
        final BaseAnimation scale = this.scale;
        Vec2 vec2;
        if (scale == null) {
            vec2 = null;
        }
        else {
            vec2 = (Vec2)scale.getValue();
        }
        final Matrix matrix = this.matrix;
        matrix.reset();
        if (pointF != null) {
            matrix.preTranslate(pointF.x * n, pointF.y * n);
        }
        if (vec2 != null) {
            matrix.preScale((float)Math.pow(vec2.x, n), (float)Math.pow(vec2.y, n));
        }
        final BaseAnimation rotation = this.rotation;
        if (rotation != null) {
            final float floatValue = (float)rotation.getValue();
            final BaseAnimation anchorPoint = this.anchorPoint;
            PointF pointF2 = null;
            if (anchorPoint != null) {
                pointF2 = (PointF)anchorPoint.getValue();
            }
            float n2 = 0.0f;
            float n3;
            if (pointF2 == null) {
                n3 = 0.0f;
            }
            else {
                n3 = pointF2.x;
            }
            if (pointF2 != null) {
                n2 = pointF2.y;
            }
            matrix.preRotate(floatValue * n, n3, n2);
        }
        return matrix;
    }
}
