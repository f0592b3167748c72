/*
 * Before each draw, dismisses the presenter with false when this listener's token still matches
 * its session token and it can no longer present; a stale token does nothing.
 */
package app.notch;

import android.view.ViewTreeObserver;

public final class PreDrawRefresher implements ViewTreeObserver.OnPreDrawListener {
    public final NotchPresenter owner;
    public final int token;

    public PreDrawRefresher(NotchPresenter notchPresenterHelper, int i) {
        this.owner = notchPresenterHelper;
        this.token = i;
    }

    @Override // android.view.ViewTreeObserver.OnPreDrawListener
    public final boolean onPreDraw() {
        NotchPresenter notchPresenterHelper = this.owner;
        if (this.token == notchPresenterHelper.sessionToken && !notchPresenterHelper.canPresent()) {
            notchPresenterHelper.dismiss(false);
        }
        // Returning true lets each draw pass go ahead.
        return true;
    }
}
