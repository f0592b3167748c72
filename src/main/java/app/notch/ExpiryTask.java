/*
 * Always removes itself from the owner's registeredListeners first, then acts only if it was not
 * cancelled, the owner is active and its sequence still equals the owner's updateSeq.
 */
package app.notch;

/**
 * Delayed task that moves the scene on while its expected update is still current.
 */
public final class ExpiryTask implements Runnable {

    public final SmallWeatherController owner;
    public final long expectedSequence;
    public boolean cancelled;

    public ExpiryTask(SmallWeatherController owner, long expectedSequence) {
        this.owner = owner;
        this.expectedSequence = expectedSequence;
    }

    @Override
    public void run() {
        SmallWeatherController scope = owner;
        scope.registeredListeners.remove(this);
        if (cancelled)
            return;
        if (!scope.isActive())
            return;
        if (expectedSequence != scope.updateSeq)
            return;
        NativeScene host = (NativeScene) scope.host;
        // It also needs a notch state above 0 and canExpandNotch returning false; only then is
        // target 6 shown.
        if (host.config.notchState <= 0 || host.lockGate.canExpandNotch())
            return;
        host.transition.showTarget(host.service, 6, null, false, null);
    }
}
