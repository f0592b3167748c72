/*
 * Holds immutable spring parameters, stiffness and damping ratio, with four shared presets. Mass
 * is fixed at 1.0 and appears only in toString, hashCode and equals.
 */
package app.notch;

public final class SpringConfig {
    /**
     * A damping ratio of 1.0 is critically damped and settles without overshoot. The other presets
     * are below 1.0 and overshoot, and SNAPPY uses twice the stiffness.
     */
    public static final SpringConfig BOUNCY = new SpringConfig(200.0f, 0.75f);
    public static final SpringConfig CRITICALLY_DAMPED = new SpringConfig(200.0f, 1.0f);
    public static final SpringConfig SNAPPY = new SpringConfig(400.0f, 0.85f);
    public static final SpringConfig SOFT = new SpringConfig(200.0f, 0.7f);
    public final float dampingRatio;
    public final float stiffness;

    public SpringConfig(float stiffnessIn, float dampingIn) {
        this.stiffness = stiffnessIn;
        this.dampingRatio = dampingIn;
    }

    @Override
    public final String toString() {
        return "SpringConfig(stiffness=" + this.stiffness + ", dampingRatio=" + this.dampingRatio + ", mass=" + 1.0f + ")";
    }

    @Override
    public final int hashCode() {
        // Uses Float.hashCode, which agrees with the Float.compare tests in equals on NaN and on
        // signed zero, so equal configs hash alike.
        return (((Float.hashCode(this.stiffness) * 31) + Float.hashCode(this.dampingRatio)) * 31) + Float.hashCode(1.0f);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SpringConfig)) {
            return false;
        }
        SpringConfig config = (SpringConfig) other;
        // Mass is always 1.0.
        if (Float.compare(this.stiffness, config.stiffness) != 0 || Float.compare(this.dampingRatio, config.dampingRatio) != 0 || Float.compare(1.0f, 1.0f) != 0) {
            return false;
        }
        return true;
    }
}
