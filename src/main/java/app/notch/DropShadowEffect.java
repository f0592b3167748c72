/*
 * Drives a layer's drop shadow from five animations built from a DropShadowSpec's colour, opacity,
 * rotation, radius and width entries. Each animation is registered on the layoutAnimation layer
 * and reports updates to this object, and perform answers every update by invalidating the owner
 * layer. buildShadow reads the current animation values into a ShadowStyle, maps it by the
 * caller's matrix and then by the inverse of the layer's transform. setFilter swaps the value
 * callback of the opacity animation only.
 */
package app.notch;

import android.graphics.Color;
import android.graphics.Matrix;

public final class DropShadowEffect implements Action4
{
    /**
     * Created on the first buildShadow call and reused afterwards; each call overwrites it with
     * the inverse of the layer transform.
     */
    public Matrix layerSpaceTransform;
    public final AnimatedLayer layoutAnimation;
    public final ColorKeyframe layoutParams;
    public final AnimatableValue lifecycle;
    public final AnimatedLayer owner;
    public final AnimatableValue plugins;
    public final AnimatableValue verifier;
    public final AnimatableValue view;
    
    public DropShadowEffect(final AnimatedLayer owner, final AnimatedLayer layoutAnimation, final DropShadowSpec appSettingsHelper) {
        this.owner = owner;
        this.layoutAnimation = layoutAnimation;
        final BaseAnimation animation = ((AnimatableColorValue) appSettingsHelper.colorSpec).createAnimation();
        this.layoutParams = (ColorKeyframe) animation;
        animation.addUpdateListener(this);
        layoutAnimation.addAnimation(animation);
        (this.plugins = ((AnimatableFloatValue) appSettingsHelper.opacitySpec).createList()).addUpdateListener(this);
        layoutAnimation.addAnimation(this.plugins);
        (this.view = ((AnimatableFloatValue) appSettingsHelper.rotationSpec).createList()).addUpdateListener(this);
        layoutAnimation.addAnimation(this.view);
        (this.verifier = ((AnimatableFloatValue) appSettingsHelper.radiusSpec).createList()).addUpdateListener(this);
        layoutAnimation.addAnimation(this.verifier);
        (this.lifecycle = ((AnimatableFloatValue) appSettingsHelper.widthSpec).createList()).addUpdateListener(this);
        layoutAnimation.addAnimation(this.lifecycle);
    }
    
    /**
     * The rotation animation gives the direction and the radius-spec animation gives the offset
     * length. For example, 90 degrees and distance 10 give dx = sin(1.5708) * 10 = 10 and dy about
     * 0.
     */
    public final ShadowStyle buildShadow(final Matrix matrix, final int alpha) {
        final float radians = this.view.getDegrees() * 0.017453292f;
        final float distance = (Float) this.verifier.getValue();
        final double angle = radians;
        final float dx = (float) Math.sin(angle) * distance;
        // cos(a + pi) equals -cos(a), so 0 degrees with distance 10 gives dy = -10 and 180 degrees
        // gives dy = +10.
        final float dy = (float) Math.cos(angle + 3.141592653589793) * distance;
        final float radius = (Float) this.lifecycle.getValue();
        final int intValue = (Integer) this.layoutParams.getValue();
        // The opacity value is scaled by the caller's alpha over 255 and rounded, e.g. opacity 128
        // with alpha 128 gives 64.25, which rounds to 64; the RGB channels come unchanged from the
        // colour animation.
        final int argb = Color.argb(Math.round(((Float) this.plugins.getValue()).floatValue() * alpha / 255.0f), Color.red(intValue),
                Color.green(intValue), Color.blue(intValue));
        final ShadowStyle thisToContext = new ShadowStyle();
        // The width-spec animation supplies the blur radius at one third scale, e.g. 30 becomes
        // 9.9.
        thisToContext.shadowRadius = radius * 0.33f;
        thisToContext.shadowDx = dx;
        thisToContext.shadowDy = dy;
        thisToContext.shadowColor = argb;
        thisToContext.tag = null;
        // The order matters: the style is mapped by the caller's matrix first and by the inverse
        // layer transform second.
        thisToContext.transform(matrix);
        if (this.layerSpaceTransform == null) {
            this.layerSpaceTransform = new Matrix();
        }
        this.layoutAnimation.transformValue.getValue().invert(this.layerSpaceTransform);
        thisToContext.transform(this.layerSpaceTransform);
        return thisToContext;
    }
    
    @Override
    public final void perform() {
        this.owner.invalidate();
    }
    
    /**
     * A null holder removes the opacity callback; any other holder routes opacity values through
     * an AlphaPercentConverter wrapping it.
     */
    public final void setFilter(final TaggedHolder taggedHolder) {
        final BaseAnimation animation = this.plugins;
        if (taggedHolder == null) {
            animation.setValueCallback(null);
            return;
        }
        animation.setValueCallback(new AlphaPercentConverter(taggedHolder));
    }
}
