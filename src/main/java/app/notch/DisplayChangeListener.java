/*
 * Turns each display add, change or removal into a RetryRunnable2 tagged 0, 1 or 2. It hands that
 * runnable to NotchMorePage.postIfCurrent along with the token captured when the listener was
 * built.
 */
package app.notch;

import android.hardware.display.DisplayManager;

public final class DisplayChangeListener implements DisplayManager.DisplayListener {
    public final NotchMorePage owner;
    /**
     * Passed unchanged with every event this listener forwards.
     */
    public final long token;

    public DisplayChangeListener(NotchMorePage winService, long scheduleToken) {
        owner = winService;
        token = scheduleToken;
    }

    @Override
    public final void onDisplayAdded(int i) {
        // The display id argument is not passed on, so every display yields the same runnable for
        // a given event kind.
        owner.postIfCurrent(
                new RetryRunnable2(
                        this,0
                )
                , token
        );
    }

    @Override
    public final void onDisplayChanged(int i) {
        owner.postIfCurrent(
                new RetryRunnable2(
                        this,1
                ), token
        );
    }

    @Override
    public final void onDisplayRemoved(int i) {
        owner.postIfCurrent(
                new RetryRunnable2(
                        this,2
                ), token
        );
    }
}
