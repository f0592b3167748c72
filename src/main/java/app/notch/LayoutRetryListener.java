/*
 * Global layout listener that dismisses a NotchPresenter, passing false, when the presenter can no
 * longer present.
 */
package app.notch;

import android.view.ViewTreeObserver;

public final class LayoutRetryListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final NotchPresenter view;
    public final int expectedState;

    public LayoutRetryListener(NotchPresenter payload, int snapshot) {
        view = payload;
        expectedState = snapshot;
    }

    @Override
    public void onGlobalLayout() {
        NotchPresenter view = this.view;
        // The token captured at construction must still match sessionToken. After a newer session
        // starts, this listener does nothing.
        if(expectedState==view.sessionToken&&!view.canPresent())view.dismiss(false);
    }
}
