package app.notch;

/**
 * Wave settings from SiriSettings.buildGlassParams: wave speed, wave amplitude, waviness, spread
 * and the voice sensitivity that drives the amplitude meter.
 */
public final class GlassParams {
    public final float speed;
    public final float amplitude;
    public final float waviness;
    public final float spread;
    /** Voice sensitivity, 0.15..1.5. */
    public final float intensity;

    public GlassParams(float speed, float amplitude, float waviness, float spread, float intensity) {
        this.speed = speed;
        this.amplitude = amplitude;
        this.waviness = waviness;
        this.spread = spread;
        this.intensity = intensity;
    }
}
