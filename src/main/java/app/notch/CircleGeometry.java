package app.notch;

/**
 * One frame of the duo island: its centre and size, where its clock text and icon sit, and its
 * alphas. Frames are interpolated field by field while the island morphs.
 */
public final class CircleGeometry {
    public final float centerX;
    public final float centerY;
    public final float width;
    public final float height;
    /** Left edge of the clock text. */
    public final float textX;
    public final float textSize;
    /** Centre of the icon. */
    public final float iconX;
    public final float iconY;
    /** Icon size. */
    public final float moduleSize;
    public final float alpha;
    public final float contentAlpha;

    public CircleGeometry(float centerX, float centerY, float width, float height, float textX,
                          float textSize, float iconX, float iconY, float moduleSize, float alpha,
                          float contentAlpha) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.width = width;
        this.height = height;
        this.textX = textX;
        this.textSize = textSize;
        this.iconX = iconX;
        this.iconY = iconY;
        this.moduleSize = moduleSize;
        this.alpha = alpha;
        this.contentAlpha = contentAlpha;
    }

    public float left() {
        return centerX - width / 2.0f;
    }

    public float right() {
        return centerX + width / 2.0f;
    }
}
