/*
 * Shared static array holding a single attribute resource id.
 */
package app.notch;

public abstract class ThemeAttrs5 {
    public static final int[] attrs = {2130969216};
}
