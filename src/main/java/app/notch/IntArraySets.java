/*
 * Static accessor that hands back the set of int arrays from CookUiHelper.getEmojiConsistencySet.
 */
package app.notch;

import java.util.Set;

public abstract class IntArraySets {
    public static Set<int[]> emptyIntArraySet() {
        return CookUiHelper.getEmojiConsistencySet();
    }
}
