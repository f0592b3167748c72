/*
 * Exposes an idle-settings request as a condition that holds while the request can run. It also
 * acts as a listener that closes the request when it cannot run, schedules it for idle while the
 * library is visible, and otherwise runs it if ready.
 */
package app.notch;

public final class StateAdapter implements NotifCondition, StateListener4 {
    public final IdleSettingsRequest delegate;

    public StateAdapter(IdleSettingsRequest delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean isSatisfied() {
        return delegate.canRun();
    }

    @Override
    public void onStateChanged(boolean libraryVisible, boolean showFavorites, String query) {
        if (!delegate.canRun()) {
            delegate.close();
        } else if (libraryVisible) {
            delegate.scheduleIdle();
        } else {
            delegate.runIfReady();
        }
    }
}
