/*
 * Two bitmap pixel-format preferences, with the 32-bit ARGB one as the default.
 */
package app.notch;

public enum BitmapConfigPreference {
    PREFER_ARGB_8888,
    PREFER_RGB_565;

    public static final BitmapConfigPreference DEFAULT = PREFER_ARGB_8888;
}
