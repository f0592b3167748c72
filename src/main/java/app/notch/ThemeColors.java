package app.notch;

import android.graphics.Color;

import app.notch.j8;

public final class ThemeColors {
    public final int foregroundColor;
    public final int backgroundColor;
    public final int primaryColor;
    public final int highlightColor;
    public final int dimmedColor;
    public final int accentColor;
    public final boolean dark;
    public final NotchColor palette;

    public ThemeColors(int background, int foreground, int highlight, NotchColor palette, boolean dark) {
        this.palette = palette;
        this.backgroundColor = background;
        this.foregroundColor = foreground;
        this.highlightColor = highlight;
        this.primaryColor = palette.second;
        this.dimmedColor = j8.c(this.primaryColor, 0.45f, -7829368);
        int first = palette.first;
        int second = palette.second;
        // For an opaque black and opaque white pair, the accent uses a fixed color instead of the
        // white second color.
        this.accentColor = first == -16777216 && second == -1 ? Color.parseColor("#79A8FF") : second;
        this.dark = dark;
    }
}
