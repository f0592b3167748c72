package app.notch;

/**
 * Edge-glow settings from SiriSettings.buildEdgeParams: the side and position the glow starts
 * from, automatic per-corner radii or one radius (dp), the band's thickness scale, the flow speed
 * and the voice gain.
 */
public final class EdgeParams {
    /** "left", "top", "right" or "bottom". */
    public final String side;
    /** Position of the origin along that side, 0..1. */
    public final float cornerRatio;
    /** Follow the screen's own corner radii when they are known. */
    public final boolean perCorner;
    public final float radius;
    /** Thickness scale of the glow band. */
    public final float heightScale;
    /** Flow speed: how fast the glow's phases advance per second. */
    public final float widthScale;
    /** Voice gain applied to the microphone level. */
    public final float springDamping;

    public EdgeParams(String side, float cornerRatio, boolean perCorner, float radius,
                      float thicknessScale, float flowSpeed, float voiceGain) {
        this.side = side;
        this.cornerRatio = cornerRatio;
        this.perCorner = perCorner;
        this.radius = radius;
        this.heightScale = thicknessScale;
        this.widthScale = flowSpeed;
        this.springDamping = voiceGain;
    }
}
