package app.notch;

/**
 * The notch's size and offsets for the current screen width, in pixels.
 */
public final class NotchLayout {
    public int screenWidth;
    public int width;
    public int height;
    public int horizontalOffset;
    public int verticalOffset;
}
