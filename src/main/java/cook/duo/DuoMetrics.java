package cook.duo;

/**
 * What the duo bar draws at a given size: the clock (primary) with its text size and its alpha (0
 * when it is left out), and the icon module (secondary) with its width and height.
 */
public final class DuoMetrics {
    public final float primaryHeight;
    public final float primaryAlpha;
    public final float secondaryWidth;
    public final float secondaryHeight;

    public DuoMetrics(float primaryHeight, float primaryAlpha, float secondaryWidth, float secondaryHeight) {
        this.primaryHeight = primaryHeight;
        this.primaryAlpha = primaryAlpha;
        this.secondaryWidth = secondaryWidth;
        this.secondaryHeight = secondaryHeight;
    }
}
