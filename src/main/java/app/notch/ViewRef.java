/*
 * Holds a view through a WeakReference, so it does not keep the view alive, together with a
 * detached flag.
 */
package app.notch;

import android.view.View;

import java.lang.ref.WeakReference;

public final class ViewRef {
    public boolean detached;
    public final WeakReference view;

    public ViewRef(View view) {
        this.view = new WeakReference(view);
    }
}
