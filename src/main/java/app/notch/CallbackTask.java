/*
 * Runnable whose behaviour depends on kind. Kind 0 treats the closeable as a HotspotController and
 * the error as a RuntimeException, and acts only while that controller is active, running and on
 * the same generation. Any other kind treats the closeable as a WeatherScopeCache and runs the
 * error field as a Runnable, but only while the cache reports the sequence and token as current.
 */
package app.notch;

public final class CallbackTask implements Runnable {
    public final int kind;
    public final AutoCloseable closeable;
    public final long sequence;
    public final long token;
    public final Object error;

    public CallbackTask(AutoCloseable closeable, long sequence, long token,
                        Object error, int kind) {
        this.kind = kind;
        this.closeable = closeable;
        this.sequence = sequence;
        this.token = token;
        this.error = error;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                HotspotController owner = (HotspotController) this.closeable;
                RuntimeException failure = (RuntimeException) this.error;
                if (owner.isActive() && owner.running && owner.generation == this.sequence) {
                    // The pending task is cleared whenever the generation matches. Logging and
                    // closing also need the session id to equal the token, so a task from an older
                    // session is cleared without closing the controller.
                    owner.pendingTask = null;
                    if (owner.sessionId == this.token) {
                        owner.host.logActionFailure(failure);
                        owner.close();
                    }
                }
                return;
            }
            default:
                if (((WeatherScopeCache) this.closeable).isCurrent(this.sequence, this.token)) {
                    Runnable resume = (Runnable) this.error;
                    resume.run();
                }
                return;
        }
    }
}
