package app.notch;

/** The duo status bar's measured layout: clock text and inset, module centre, ring and icon sizes. */
public final class StatusBarLayout {
    public final float textSize;
    public final float clockStart;
    public final float moduleCenterX;
    public final float moduleCenterY;
    public final float ringRadius;
    public final float strokeWidth;
    public final float iconSize;
    public final float clockWidth;

    public StatusBarLayout(float textSize, float clockStart, float moduleCenterX, float moduleCenterY,
                           float ringRadius, float strokeWidth, float iconSize, float clockWidth) {
        this.textSize = textSize;
        this.clockStart = clockStart;
        this.moduleCenterX = moduleCenterX;
        this.moduleCenterY = moduleCenterY;
        this.ringRadius = ringRadius;
        this.strokeWidth = strokeWidth;
        this.iconSize = iconSize;
        this.clockWidth = clockWidth;
    }

    /**
     * How far an element starting at left must move right to stay minGap clear of an obstacle
     * ending at obstacleRight; 0 when it is already clear or there is no obstacle (NaN).
     */
    public static float avoidOffset(float left, float obstacleRight, float minGap) {
        if (Float.isNaN(obstacleRight)) {
            return 0.0F;
        }
        return Math.max(0.0F, obstacleRight + minGap - left);
    }
}
