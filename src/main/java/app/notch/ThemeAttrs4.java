/*
 * Holds one shared static array of twelve theme attribute ids for use elsewhere.
 */
package app.notch;

public abstract class ThemeAttrs4 {

    public static final int[] themeAttrs = {2130970179, 2130970180, 2130970181, 2130970182, 2130970183, 2130970184, 2130970185, 2130970186, 2130970187, 2130970188, 2130970189, 2130970190};
}
