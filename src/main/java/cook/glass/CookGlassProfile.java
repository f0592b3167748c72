/*
 * Holds the rendering inputs the glass code reads, fixed at construction. The constructor clamps
 * the numeric visual values into set ranges and stores tier, role and flags as given. The ROLE
 * constants are the values used for role.
 */
package cook.glass;

/** Immutable rendering inputs for the glass renderer, clamped to safe ranges. */
public final class CookGlassProfile {
    public static final int ROLE_GENERIC = 0;
    public static final int ROLE_NOTIFICATION = 1;
    public static final int ROLE_MUSIC = 2;
    public static final int ROLE_WEATHER = 3;
    public static final int ROLE_CHARGING = 4;
    public static final int ROLE_VOICE_ASSISTANT = 5;

    /**
     * qualityTier is compared against the CookGlassCapability tiers; for example, window blur
     * needs at least TIER_BLUR. Neither it nor role is range-checked.
     */
    public final int qualityTier;
    public final int role;
    public final float opacity;
    public final float blurRadius;
    public final float refraction;
    public final float highlight;
    public final float chromaticAberration;
    public final boolean dynamicColor;
    public final boolean reduceMotion;
    public final boolean darkBackdrop;

    CookGlassProfile(int qualityTier, int role, float opacity, float blurRadius, float refraction,
                     float highlight, float chromaticAberration, boolean dynamicColor,
                     boolean reduceMotion, boolean darkBackdrop) {
        this.qualityTier = qualityTier;
        this.role = role;
        // Out-of-range inputs are pinned to the nearest bound. For example, opacity 1.2 becomes
        // 0.96, 0.05 becomes 0.18, and a blur radius of 120 becomes 80.
        this.opacity = clamp(opacity, 0.18f, 0.96f);
        this.blurRadius = clamp(blurRadius, 0f, 80f);
        this.refraction = clamp(refraction, 0f, 1f);
        this.highlight = clamp(highlight, 0f, 1f);
        this.chromaticAberration = clamp(chromaticAberration, 0f, 0.24f);
        this.dynamicColor = dynamicColor;
        this.reduceMotion = reduceMotion;
        this.darkBackdrop = darkBackdrop;
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
