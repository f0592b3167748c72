/*
 * Records SystemClock.uptimeMillis into the owner's lastChangeTime on every scroll change of the
 * observed view tree. This timer is unaffected by wall-clock changes.
 */
package app.notch;

import android.os.SystemClock;
import android.view.ViewTreeObserver;

public final class ScrollTimestampListener implements ViewTreeObserver.OnScrollChangedListener {
    public final RootNavigationController owner;

    public ScrollTimestampListener(RootNavigationController owner) {
        this.owner = owner;
    }

    @Override
    public final void onScrollChanged() {
        RootNavigationController owner = this.owner;
        owner.getClass();
        owner.lastChangeTime = SystemClock.uptimeMillis();
    }
}
