/*
 * Fixed color set built from explicit background, foreground and highlight values plus a palette.
 * The primary color is the palette's text color, and the dimmed and accent colors are derived from
 * the palette.
 */
package app.notch;

import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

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
        this.primaryColor = palette.textColor;
        // The primary color blended 45% toward gray.
        this.dimmedColor = ColorUtils.blendARGB(this.primaryColor, -7829368, 0.45f);
        int first = palette.backgroundColor;
        int second = palette.textColor;
        // The accent is the palette text color, unless the palette's background and text equal
        // exactly these two constants; then the parsed literal is used instead.
        this.accentColor = first == -16777216 && second == -1 ? Color.parseColor("#79A8FF") : second;
        this.dark = dark;
    }
}
