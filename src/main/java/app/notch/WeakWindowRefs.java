/*
 * Holds weak references to an anchor, a view and a window, plus two rectangles, so it never keeps
 * those objects alive.
 */
package app.notch;

import android.graphics.Rect;

import java.lang.ref.WeakReference;

public final class WeakWindowRefs {
    public WeakReference anchorRef;
    public Rect bounds;

    public Rect clipBounds;
    public WeakReference viewRef;
    public WeakReference windowRef;

    public WeakWindowRefs() {
    }
}
