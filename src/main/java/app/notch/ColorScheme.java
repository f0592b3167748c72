package app.notch;

/**
 * Colours of the quick controls preview tiles.
 */
public final class ColorScheme {
    /** Whether the mobile data tile's indicator takes its own green. */
    public final boolean highlightMobileData;
    public final int textColor;
    public final int activeColor;
    public final int inactiveColor;
    public final int indicatorColor;

    public ColorScheme(boolean highlightMobileData, int textColor, int activeColor, int inactiveColor,
                       int indicatorColor) {
        this.highlightMobileData = highlightMobileData;
        this.textColor = textColor;
        this.activeColor = activeColor;
        this.inactiveColor = inactiveColor;
        this.indicatorColor = indicatorColor;
    }
}
