package app.notch;

/**
 * Liquid-glass style from SiriSettings.buildSiriStyle: the wave settings, the edge palette and the
 * glass values (highlight, roundness, shadow, lower gradient, expand bounce).
 */
public final class DisplayState {
    public final GlassParams glassParams;
    /** Four ARGB colours. */
    public final int[] palette;
    /** Glass highlight strength, 0.05..0.95. */
    public final float blur;
    /** Roundness, 0 (superellipse) to 1 (orb); the island's progress towards its compact shape. */
    public final float strength;
    /** Shadow strength, 0..0.3. */
    public final float glow;
    /** Lower gradient, 0..0.7. */
    public final float lowerGradient;
    /** Expand bounce, 0..0.05. */
    public final float radius;

    public DisplayState(GlassParams glassParams, int[] palette, float highlight, float roundness,
                        float shadow, float lowerGradient, float expandBounce) {
        this.glassParams = glassParams;
        this.palette = palette;
        this.blur = highlight;
        this.strength = roundness;
        this.glow = shadow;
        this.lowerGradient = lowerGradient;
        this.radius = expandBounce;
    }
}
