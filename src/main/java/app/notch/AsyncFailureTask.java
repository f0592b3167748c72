/*
 * Runnable that carries an asynchronous outcome back to a MainThreadTask. It is tagged with the
 * scheduledAt value that was current when the work began. Both branches drop the outcome if
 * scheduledAt has moved on since then, so stale callbacks do nothing. Kind 0 either completes with
 * the error or, on success, advances scheduledAt and schedules a RequestCallback2 on the session
 * of the owner's AnimationPair. Any other kind just completes with the given error.
 */
package app.notch;

public final class AsyncFailureTask implements Runnable {
    public final int kind;
    public final Exception error;
    public final long requestId;
    public final MainThreadTask owner;

    public AsyncFailureTask(MainThreadTask mainThreadTask, long j, Exception exc, int i) {
        this.kind = i;
        this.owner = mainThreadTask;
        this.requestId = j;
        this.error = exc;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MainThreadTask mainThreadTask = this.owner;
                if (this.requestId != mainThreadTask.scheduledAt) {
                    return;
                }
                mainThreadTask.inner = null;
                Exception exc = this.error;
                if (exc != null) {
                    mainThreadTask.completeWith(exc);
                    return;
                }
                // Advancing the epoch first makes any callback still carrying the old value stale;
                // e.g. scheduledAt 4 becomes 5, and the new RequestCallback2 carries 5.
                long scheduleEpoch = mainThreadTask.scheduledAt + 1;
                mainThreadTask.scheduledAt = scheduleEpoch;
                AnimationPair pair = (AnimationPair) mainThreadTask.owner.attachListenerOrScene;
                RequestCallback2 dispatcher = new RequestCallback2(mainThreadTask, scheduleEpoch, 0);
                Cancelable handle = pair.config.session.schedule(dispatcher);
                // If the task finished or scheduledAt moved while scheduling, the new handle is
                // cancelled rather than kept in inner.
                if (mainThreadTask.finished || scheduleEpoch != mainThreadTask.scheduledAt) {
                    handle.cancel();
                    return;
                } else {
                    mainThreadTask.inner = handle;
                    return;
                }
            default:
                MainThreadTask mainThreadTask2 = this.owner;
                if (this.requestId == mainThreadTask2.scheduledAt) {
                    mainThreadTask2.inner = null;
                    mainThreadTask2.completeWith(this.error);
                    return;
                }
                return;
        }
    }
}
