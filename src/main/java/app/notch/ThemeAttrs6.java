/*
 * Exposes themeAttrs, a shared one-element int array constant.
 */
package app.notch;

public abstract class ThemeAttrs6 {
    public static final int[] themeAttrs = {2130968729};
}
