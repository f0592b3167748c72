package app.notch;

/**
 * The rounded rectangle FocusHighlightView draws for the current frame: centre, size, corner
 * radius and alpha.
 */
public final class MorphShape {
    public float centerX;
    public float centerY;
    public float width;
    public float height;
    public float radius;
    public float alpha;

    public void set(float centerX, float centerY, float width, float height, float radius, float alpha) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.width = width;
        this.height = height;
        this.radius = radius;
        this.alpha = alpha;
    }
}
