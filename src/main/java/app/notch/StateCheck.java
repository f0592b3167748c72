/*
 * Checks whether a popup state is still current. It returns true only while the notification
 * session is bound, its presenter has a host, the same ShowSuccessTask is the popup timeout, the
 * expanded state matches, and the captured token equals the live token for that state.
 */
package app.notch;

import java.util.function.BooleanSupplier;

public final class StateCheck implements BooleanSupplier {
    public final NotchFeatureHelper session;
    public final ShowSuccessTask request;
    public final boolean expected;
    public final long token;

    public StateCheck(NotchFeatureHelper session, ShowSuccessTask request, boolean expected, long token) {
        this.session = session;
        this.request = request;
        this.expected = expected;
        this.token = token;
    }

    @Override
    public final boolean getAsBoolean() {
        NotificationSession notificationSession = session.controller;
        if (!notificationSession.isBound()) {
            return false;
        }
        NotificationPresenter presenter = notificationSession.notifCoordinator;
        presenter.getClass();
        // Called before the host is read, so this check is meant to run on the main thread.
        NotificationPresenter.checkMainThread();
        if (presenter.host == null) {
            return false;
        }
        ShowSuccessTask current = request;
        // An identity comparison: a replaced or null request makes the check false.
        if (current != null && presenter.popupTimeout == current && presenter.expanded == expected) {
            DataSourceHolder state = notificationSession.notifState;
            // Expanded and collapsed states have separate tokens, so a token captured for one
            // state never matches the other.
            long currentToken = expected ? state.expandedToken : state.collapsedToken;
            if (this.token == currentToken) {
                return true;
            }
        }
        return false;
    }
}
