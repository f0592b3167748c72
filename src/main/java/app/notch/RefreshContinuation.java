/*
 * Completes a delayed multi-notification refresh exactly once. finish removes it from the owner's
 * cancellables, drops any queued refresh and delivers the error, or null, to the callback. cancel
 * reports a CancellationException before cancelling the delegate.
 */
package app.notch;

import java.util.concurrent.CancellationException;

public final class RefreshContinuation implements Cancelable {
    public final ResultCallback12 callback;
    public final MultiNotifPage owner;
    public Cancelable delegate;
    public boolean done;
    public TaskDispatcher refreshTask;
    public int pendingCount;
    public int openCount;

    public RefreshContinuation(MultiNotifPage owner, ResultCallback12 callback) {
        super();
        this.owner = owner;
        this.callback = callback;
    }

    /**
     * The error reaches the host's onError before the callback sees it.
     */
    public final void failWith(Exception error) {
        this.owner.host.onError(error);
        this.finish(error);
    }

    /**
     * done makes this one-shot, and the callback always receives a null result.
     */
    public final void finish(Exception error) {
        if(this.done) {
            return;
        }

        this.done = true;
        this.owner.cancellables.remove(this);
        if(this.refreshTask != null) {
            this.owner.handler.removeCallbacks(this.refreshTask);
        }

        this.refreshTask = null;
        this.callback.onResult(null, error);
    }

    public final void scheduleRefresh(Runnable action, long delayMillis) {
        TaskDispatcher task = this.refreshTask = new TaskDispatcher(this, 13, action);
        // A false return from postDelayed means the handler refused the post, so this throws
        // rather than leave the continuation waiting forever.
        if(!this.owner.handler.postDelayed(task, delayMillis)) {
            throw new IllegalStateException("Refresh continuation rejected");
        }
    }

    @Override
    public final void cancel() {
        MultiNotifPage.checkMainThread();
        if(!this.done) {
            // The delegate is detached before finish, so it is cancelled only once and only after
            // the callback has seen the cancellation.
            Cancelable pending = this.delegate;
            this.delegate = null;
            this.finish(new CancellationException("Multi opening refresh cancelled"));
            if(pending != null) {
                pending.cancel();
            }
        }
    }
}
