package app.notch;

/**
 * The animatable values of a layer's drop shadow effect: color, opacity, direction in degrees
 * (rotationSpec), distance (radiusSpec) and blur radius (widthSpec).
 */
public final class DropShadowSpec {
    public final AnimatableColorValue colorSpec;
    public final AnimatableFloatValue opacitySpec;
    public final AnimatableFloatValue rotationSpec;
    public final AnimatableFloatValue radiusSpec;
    public final AnimatableFloatValue widthSpec;

    public DropShadowSpec(AnimatableColorValue colorSpec, AnimatableFloatValue opacitySpec, AnimatableFloatValue rotationSpec,
                          AnimatableFloatValue radiusSpec, AnimatableFloatValue widthSpec) {
        this.colorSpec = colorSpec;
        this.opacitySpec = opacitySpec;
        this.rotationSpec = rotationSpec;
        this.radiusSpec = radiusSpec;
        this.widthSpec = widthSpec;
    }
}
