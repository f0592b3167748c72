package app.notch;

/**
 * The island's theme-derived colours: the outline colour focus highlights draw with and the
 * accent colour of the music island (a zero alpha byte means none). onChange is the refresh the
 * owner runs when they change (NotchController2 passes its outline refresher).
 */
public final class ColorMapper {
    public final Runnable onChange;
    public int outlineColor;
    public int accentColor;

    public ColorMapper(Runnable onChange) {
        this.onChange = onChange;
    }
}
