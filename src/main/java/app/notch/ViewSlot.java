/*
 * Holds one view with its recorded visibility, initially GONE; both fields are volatile.
 */
package app.notch;

import android.view.View;

public final class ViewSlot {
    public volatile View view;
    public volatile int visibility;

    public ViewSlot() {
        this.visibility = View.GONE;
    }
}
