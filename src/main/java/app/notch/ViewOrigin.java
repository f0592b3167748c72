/*
 * Stores left, top and right edges with a weak reference to the view, which does not keep the view
 * from being collected.
 */
package app.notch;

import android.view.View;

import java.lang.ref.WeakReference;

public final class ViewOrigin {
    public final WeakReference<View> viewRef;
    public final int left;
    public final int top;
    public final int right;

    public ViewOrigin(int left, int top, int right, View view) {
        this.viewRef = new WeakReference<>(view);
        this.left = left;
        this.top = top;
        this.right = right;
    }
}
