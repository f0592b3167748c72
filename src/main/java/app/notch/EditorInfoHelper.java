/*
 * Sets an EditorInfo's initial surrounding text, with that text treated as starting at offset
 * zero.
 */
package app.notch;

import android.view.inputmethod.EditorInfo;

public abstract class EditorInfoHelper {
    public static void setSurroundingSubText(EditorInfo editorInfo, CharSequence text) {
        editorInfo.setInitialSurroundingSubText(text, 0);
    }
}
