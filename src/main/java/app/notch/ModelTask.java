package app.notch;

/**
 * Hands a music request's result on to callback. A failure is passed on as such, or, when
 * tolerant, reported as a plain FALSE result (as DeferredMusicAction kind 0 does when building
 * the work throws).
 */
public final class ModelTask implements ResultCallback12 {
    public final IslandContext host;
    public final ResultCallback12 callback;
    public final boolean tolerant;

    public ModelTask(IslandContext host, ResultCallback12 callback, boolean tolerant) {
        this.host = host;
        this.callback = callback;
        this.tolerant = tolerant;
    }

    @Override
    public final void onResult(Object value, Exception exception) {
        if (exception == null) {
            callback.onResult(value, null);
        } else if (tolerant && !(exception instanceof java.util.concurrent.CancellationException)) {
            host.logActionFailure(exception);
            callback.onResult(Boolean.FALSE, null);
        } else {
            callback.onResult(null, exception);
        }
    }
}
