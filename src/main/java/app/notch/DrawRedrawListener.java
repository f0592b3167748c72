/*
 * Relays each draw pass of a view tree to the main thread by posting a kind-6 DispatchRunnable3
 * that carries this listener, its RedrawTracker and its view.
 */
package app.notch;

import android.view.View;
import android.view.ViewTreeObserver;

public final class DrawRedrawListener implements ViewTreeObserver.OnDrawListener {
    public final RedrawTracker owner;
    public final View state;

    public DrawRedrawListener(RedrawTracker redrawTracker, View view) {
        this.owner = redrawTracker;
        this.state = view;
    }

    @Override
    public final void onDraw() {
        SnapshotUtil.mainHandler().post(new DispatchRunnable3(this, 6, this));
    }
}
