/*
 * Except when its entry is no longer the active one, every path ends by clearing activeRequest and
 * calling pump, so the next request can start.
 */
package app.notch;

// Applies a fetched result to the scheduler's active request; a QUEUED result moves the
// request's waiters to a fresh entry and schedules a retry.
public final class RequestRunnable implements Runnable {

    public final RequestRunnable2 request;
    public final Object payload;
    public final Throwable failure;
    public final boolean queued;

    public RequestRunnable(RequestRunnable2 request, Object payload, Throwable failure, boolean queued) {
        this.request = request;
        this.payload = payload;
        this.failure = failure;
        this.queued = queued;
    }

    @Override
    public void run() {
        RequestScheduler scheduler = request.owner;
        RequestEntry entry = request.request;
        // A result for an entry that is no longer active is ignored, and the scheduler is left
        // untouched.
        if (scheduler.activeRequest != entry) {
            return;
        }
        scheduler.cancelPending();
        scheduler.cleanupRequests();
        // A token already finished elsewhere only releases the active slot.
        if (RequestScheduler.isFinished(entry.token.getState())) {
            scheduler.activeRequest = null;
            scheduler.pump();
            return;
        }
        // Once the deadline has passed, the request times out whatever the payload holds.
        if (scheduler.timer.elapsedRealtime() >= entry.token.deadline) {
            scheduler.completeRequest(entry, TaskState.TIMED_OUT, null);
        } else {
            // The default state comes from the queued flag. A payload without a failure is
            // evaluated instead, and an error thrown there maps to UNAVAILABLE.
            TaskState state = queued ? TaskState.QUEUED : TaskState.UNAVAILABLE;
            if (failure == null && payload != null) {
                try {
                    state = scheduler.config.evaluateResult(entry.token, payload);
                } catch (Throwable resolveError) {
                    state = TaskState.UNAVAILABLE;
                }
            }
            scheduler.cancelPending();
            // The token's state is checked again, so a request that finished during evaluation is
            // not completed twice.
            if (!RequestScheduler.isFinished(entry.token.getState())) {
                if (state == TaskState.QUEUED) {
                    RequestEntry pending = scheduler.obtainRequest(entry.token.payload);
                    scheduler.transferWaiters(entry, pending);
                    // The retry time is pushed to at least now plus the backoff. Example: now
                    // 10000 and backoff 2000 turn an endTime of 11000 into 12000, while 15000
                    // stays.
                    pending.endTime = Math.max(pending.endTime, scheduler.timer.elapsedRealtime() + scheduler.backoffMillis);
                    scheduler.completeRequest(entry, TaskState.CANCELLED, null);
                    scheduler.scheduleRetry();
                } else {
                    // Only states that isFinished accepts are kept; any other state becomes
                    // UNAVAILABLE.
                    TaskState finalState = RequestScheduler.isFinished(state) ? state : TaskState.UNAVAILABLE;
                    scheduler.completeRequest(entry, finalState, payload);
                }
            }
        }
        scheduler.activeRequest = null;
        scheduler.pump();
    }
}
