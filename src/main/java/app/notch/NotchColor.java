package app.notch;

/**
 * The island's background colour and the text colour drawn on it, as ARGB ints.
 */
public final class NotchColor {
    public final int backgroundColor;
    public final int textColor;

    public NotchColor(int backgroundColor, int textColor) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
    }
}
