/*
 * Deferred step for a NotchPresenter session. It captures the session token, target view, island
 * function, entry argument and timestamp. When run, it resolves the presentation through dismiss,
 * passing whether that entry is still the current one.
 */
package app.notch;

import cook.duo.CookDuoView;

public final class RefreshTask2 implements Runnable {

    public final NotchPresenter host;
    public final int expectedToken;
    public final CookDuoView targetView;
    public final IslandType function;
    public final Object argument;
    public final long timestamp;

    public RefreshTask2(
            NotchPresenter host,
            int expectedToken,
            CookDuoView targetView,
            IslandType function,
            Object argument,
            long timestamp
    ) {
        this.host = host;
        this.expectedToken = expectedToken;
        this.targetView = targetView;
        this.function = function;
        this.argument = argument;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {

        NotchPresenter host = this.host;
        // A changed token, a different view or a presenter that is no longer paused makes this
        // task stale, so it exits without calling dismiss.
        if (expectedToken != host.sessionToken || host.view != targetView || !host.paused) {
            return;
        }
        if (!host.canPresent()
                || host.scroller.getCurrentDynamicFunction() != function
                || !NotchPageManager.isEntryCurrent(host.scroller, argument, timestamp)) {
            host.dismiss(false);
            return;
        }
        host.dismiss(true);
    }
}
