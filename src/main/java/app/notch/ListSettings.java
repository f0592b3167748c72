package app.notch;

/**
 * Colours of the quick panel, read on the main thread before the list is loaded: tintColor is the
 * icon colour used for the buttons and the volume and brightness bars.
 */
public final class ListSettings {
    public final boolean darkMode;
    public final int primaryColor;
    public final int contrastColor;
    public final int tintColor;
    public final int accentColor;

    public ListSettings(boolean darkMode, int primaryColor, int contrastColor, int tintColor, int accentColor) {
        this.darkMode = darkMode;
        this.primaryColor = primaryColor;
        this.contrastColor = contrastColor;
        this.tintColor = tintColor;
        this.accentColor = accentColor;
    }
}
