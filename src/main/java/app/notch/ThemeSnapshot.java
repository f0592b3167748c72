package app.notch;

/** A measured notch layout: the display config, its density and the notch size in pixels. */
public final class ThemeSnapshot {
    public final ThemeConfig config;
    public final float density;
    public final int notchWidth;
    public final int notchHeight;

    public ThemeSnapshot(ThemeConfig config, float density, int notchWidth, int notchHeight) {
        this.config = config;
        this.density = density;
        this.notchWidth = notchWidth;
        this.notchHeight = notchHeight;
    }
}
