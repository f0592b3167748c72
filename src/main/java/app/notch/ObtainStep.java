package app.notch;

import java.util.concurrent.CancellationException;

/**
 * Runs once the multi adapter's list was submitted for obtainRequest: reports to result unless the
 * request was cancelled meanwhile (cancelled[0], set by the returned CancelAction2).
 */
public final class ObtainStep implements Runnable {
    public final MultiNotifAdapter adapter;
    public final boolean[] cancelled;
    public final Cancelable[] pending;
    public final ResultCallback12 result;
    public final int kind;

    public ObtainStep(MultiNotifAdapter adapter, boolean[] cancelled, Cancelable[] pending, ResultCallback12 result, int kind) {
        this.adapter = adapter;
        this.cancelled = cancelled;
        this.pending = pending;
        this.result = result;
        this.kind = kind;
    }

    @Override
    public final void run() {
        pending[0] = null;
        if (cancelled[0] || adapter.released) {
            result.onResult(null, new CancellationException("Multi adapter request retired"));
            return;
        }
        result.onResult(Boolean.TRUE, null);
    }
}
