/*
 * Holds two attribute resource ids in one shared static array.
 */
package app.notch;

public abstract class ThemeAttrs {

    public static final int[] themeAttrs = new int[]{2130969448, 2130969449};
}
