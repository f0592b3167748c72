/*
 * Holds a fixed table of 23 integer attribute ids, filled once by the static initializer and
 * exposed as a public array that any caller can read or change.
 */
package app.notch;

public abstract class AttrIds {
    public static final int[] themeAttrs;

    static {
        themeAttrs = new int[]{2130969676, 2130969677, 2130969678, 2130969679, 2130969680, 2130969681, 2130969682,
                2130969683, 2130969684, 2130969685, 2130969686, 2130969687, 2130969688, 2130969689, 2130969690, 2130969691,
                2130969692, 2130969693, 2130969694, 2130969695, 2130969696, 2130969697, 2130969698};
    }

}
