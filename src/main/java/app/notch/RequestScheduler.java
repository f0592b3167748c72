/*
 * Runs keyed requests one at a time through two slots: a pending entry waiting to start and an
 * active entry that has started. Each entry's token holds an atomic state and a list of waiting
 * TimedRequests. pump cancels or re-keys stale entries and expires timed-out ones. Once the
 * pending entry's end time has passed and its key resolves to a status other than 2, 3 or 4, pump
 * promotes it to active, starts its waiters, and posts a timeout and the executor work. State
 * changes use compare-and-set, and waiter results are posted to the timer.
 */
package app.notch;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public final class RequestScheduler {
    public final PlatformAdapter timer;
    public final ExecutorService executor;
    public final PlatformAdapter config;
    /**
     * Fixed at 8000 ms; it bounds each running request and clamps enqueue delays.
     */
    public final long timeoutMillis;
    public final AtomicLong requestCount = new AtomicLong();
    /**
     * lastRequest holds the entry most recently created by obtainRequest or started by pump, and
     * publishSnapshot falls back to it.
     */
    public RequestEntry activeRequest;
    public RequestEntry pendingRequest;
    public RequestEntry lastRequest;
    public boolean retryScheduled;
    /**
     * Delay for the next retry. It is doubled up to 250 by scheduleRetry and reset to 25 when a
     * request ends READY or REJECTED.
     */
    public long backoffMillis = 25L;
    /**
     * Replaced whole rather than mutated, so readers on other threads see one complete value.
     */
    public volatile LongFlag snapshot = new LongFlag(0L);

    public RequestScheduler(PlatformAdapter timer, ExecutorService executor, PlatformAdapter config) {
        this.timer = timer;
        this.executor = executor;
        this.config = config;
        this.timeoutMillis = 8000L;
    }

    /**
     * Every state other than QUEUED and RUNNING counts as finished, which ends the compare-and-set
     * loops below.
     */
    public static boolean isFinished(TaskState state) {
        return state != TaskState.QUEUED && state != TaskState.RUNNING;
    }

    public final void pump() {
        cancelPending();
        cleanupRequests();
        // Nothing is promoted while another request is active.
        if (activeRequest == null && pendingRequest != null) {
            // Before its end time the pending entry is only rechecked later through a retry.
            if (timer.elapsedRealtime() < pendingRequest.endTime) {
                scheduleRetry();
            } else {
                DialogBuilder resolved = resolveResult(pendingRequest.token.payload);
                // Status 4 cancels the pending entry, 3 retries later, 2 re-keys it through
                // cancelRequest and retries, and any other status goes on to start it.
                if (resolved.status == 4) {
                    completeRequest(pendingRequest, TaskState.CANCELLED, null);
                    pendingRequest = null;
                } else if (resolved.status == 3) {
                    scheduleRetry();
                } else if (resolved.status == 2) {
                    cancelRequest(pendingRequest);
                    scheduleRetry();
                } else {
                    expireRequest(pendingRequest);
                    // Expiry may have finished the entry through a timeout or a lack of waiters;
                    // it is then dropped instead of started.
                    if (isFinished(pendingRequest.token.getState())) {
                        pendingRequest = null;
                    } else {
                        RequestEntry entry = pendingRequest;
                        pendingRequest = null;
                        activeRequest = entry;
                        lastRequest = entry;
                        entry.token.startTime = timer.elapsedRealtime();
                        // Deadline is start plus timeoutMillis, e.g. start 1000 gives 9000, after
                        // which expireRequest times it out.
                        entry.token.deadline = entry.token.startTime + timeoutMillis;
                        entry.token.state.set(TaskState.RUNNING);
                        ArrayList listeners = entry.listeners;
                        int size = listeners.size();
                        for (int i = 0; i < size; i++) {
                            AtomicReference ref = ((TimedRequest) listeners.get(i)).state;
                            // Move queued waiters to running; waiters that already left QUEUED stay as they are.
                            while (!ref.compareAndSet(TaskState.QUEUED, TaskState.RUNNING) && ref.get() == TaskState.QUEUED) {
                            }
                        }
                        // The same entry gets two runnables, one posted to the timer to run after
                        // timeoutMillis and one run on the executor.
                        timer.postDelayed(new RequestRunnable2(this, entry, 0), timeoutMillis);
                        executor.execute(new RequestRunnable2(this, entry, 1));
                    }
                }
            }
        }
        publishSnapshot();
    }

    /**
     * Moves the token from any unfinished state to finalState by compare-and-set, rereading when
     * another thread changed it first. It does nothing once the state is already finished. Only
     * the thread that wins the swap notifies a copy of the waiters, clears the list and unsets
     * queued.
     */
    public final void completeRequest(RequestEntry request, TaskState finalState, Object value) {
        for (TaskState state = (TaskState) request.token.state.get(); !isFinished(state); state = (TaskState) request.token.state.get()) {
            AtomicReference ref = request.token.state;
            do {
                if (ref.compareAndSet(state, finalState)) {
                    // Only READY and REJECTED outcomes reset the retry backoff.
                    if (finalState == TaskState.READY || finalState == TaskState.REJECTED) {
                        backoffMillis = 25L;
                    }
                    ArrayList listeners = request.listeners;
                    ArrayList copy = new ArrayList<>(listeners);
                    int size = copy.size();
                    for (int i = 0; i < size; i++) {
                        notifyWaiter((TimedRequest) copy.get(i), finalState, value);
                    }
                    listeners.clear();
                    request.queued = false;
                    return;
                }
            } while (ref.get() == state);
        }
    }

    /**
     * Finishes a waiter at most once. It returns true and posts a dispatch to the timer only when
     * it moved the waiter out of an unfinished state. A waiter that is already finished yields
     * false and no second callback.
     */
    public final boolean notifyWaiter(TimedRequest request, TaskState state, Object value) {
        for (TaskState current = (TaskState) request.state.get(); !isFinished(current); current = (TaskState) request.state.get()) {
            AtomicReference ref = request.state;
            do {
                if (ref.compareAndSet(current, state)) {
                    timer.post(new DispatchTask(this, request, state, value, 2));
                    return true;
                }
            } while (ref.get() == current);
        }
        return false;
    }

    /**
     * Checks the pending entry before the active one, returns whichever is unfinished and has a
     * payload equal to key, else null.
     */
    public final RequestEntry findRequest(Object key) {
        if (pendingRequest != null && !isFinished(pendingRequest.token.getState()) && pendingRequest.token.payload.equals(key)) {
            return pendingRequest;
        }
        if (activeRequest != null && !isFinished(activeRequest.token.getState()) && activeRequest.token.payload.equals(key)) {
            return activeRequest;
        }
        return null;
    }

    /**
     * Expires both slots, then clears a pending entry that expiry finished; the active slot is
     * left as it is.
     */
    public final void cleanupRequests() {
        expireRequest(activeRequest);
        expireRequest(pendingRequest);
        if (pendingRequest != null && isFinished(pendingRequest.token.getState())) {
            pendingRequest = null;
        }
    }

    public final void expireRequest(RequestEntry request) {
        if (request == null) {
            return;
        }
        // A running token past its deadline times out.
        if (request.token.getState() == TaskState.RUNNING && timer.elapsedRealtime() >= request.token.deadline) {
            completeRequest(request, TaskState.TIMED_OUT, null);
        }
        ArrayList waiters = new ArrayList<>(request.listeners);
        int size = waiters.size();
        for (int i = 0; i < size; i++) {
            TimedRequest waiter = (TimedRequest) waiters.get(i);
            // Waiters that can no longer proceed are cancelled if still unfinished and removed
            // either way.
            if (!waiter.canProceed()) {
                if (!isFinished((TaskState) waiter.state.get())) {
                    notifyWaiter(waiter, TaskState.CANCELLED, null);
                }
                request.listeners.remove(waiter);
            }
        }
        // Once the start time has passed, a queued entry whose waiters are all gone times out.
        if (request.queued && timer.elapsedRealtime() >= request.startTime) {
            request.queued = false;
            if (request.listeners.isEmpty() && !isFinished(request.token.getState())) {
                completeRequest(request, TaskState.TIMED_OUT, null);
            }
        }
        // An unfinished entry with no waiters that is no longer queued is cancelled.
        if (!isFinished(request.token.getState()) && request.listeners.isEmpty() && !request.queued) {
            completeRequest(request, TaskState.CANCELLED, null);
        }
    }

    public final void publishSnapshot() {
        RequestEntry request = pendingRequest;
        if (request == null) {
            request = activeRequest != null ? activeRequest : lastRequest;
        }
        long retryAfterMs = request != null ? request.token.delay : 0L;
        RequestEntry active = activeRequest;
        long activeDelay = active != null ? active.token.delay : 0L;
        if (request != null) {
            request.token.getState();
        }
        if (pendingRequest != null) {
            pendingRequest.listeners.size();
        }
        // The published value is the active entry's token delay, or 0 when nothing is active.
        snapshot = new LongFlag(activeDelay);
    }

    public final void cancelPending() {
        cancelRequest(pendingRequest);
        cancelRequest(activeRequest);
    }

    /**
     * Checks an unfinished entry against what its payload now resolves to. Status 4 cancels it,
     * status 1 leaves it, and any other status cancels it when the resolved key differs. With a
     * matching key, a pending entry with status 3 only retries. Otherwise waiters move to the
     * entry obtained for that key, the old entry is cancelled if it was replaced, and status 3
     * also retries.
     */
    public final void cancelRequest(RequestEntry request) {
        if (request == null || isFinished(request.token.getState())) {
            return;
        }
        Object payload = request.token.payload;
        DialogBuilder resolved = resolveResult(payload);
        TaskState cancelled = TaskState.CANCELLED;
        if (resolved.status == 4) {
            completeRequest(request, cancelled, null);
            return;
        }
        if (resolved.status != 1) {
            Object key = resolved.key;
            if (!keysEqual(payload, key)) {
                completeRequest(request, cancelled, null);
                return;
            }
            if (request == pendingRequest && resolved.status == 3) {
                scheduleRetry();
                return;
            }
            RequestEntry replacement = obtainRequest(key);
            if (replacement != request) {
                transferWaiters(request, replacement);
                completeRequest(request, cancelled, null);
            }
            if (resolved.status == 3) {
                scheduleRetry();
            }
        }
    }

    public final TimedRequest enqueue(Object key, NotifCondition condition, ResultCallback2 callback, long delay) {
        // Clamps the delay to 1..timeoutMillis, e.g. 0 becomes 1 and 20000 becomes 8000.
        long actualDelay = Math.max(1L, Math.min(timeoutMillis, delay));
        requestCount.incrementAndGet();
        long deadline = timer.elapsedRealtime() + actualDelay;
        TimedRequest request = new TimedRequest(this, condition, callback, deadline);
        // Key and waiter go to a runnable posted on the timer, and a second runnable is posted to
        // run after the clamped delay; the waiter is returned at once.
        timer.post(new MultiTaskRunnable2(this, key, request));
        timer.postDelayed(new TaskRunnable4(this, 21, request), actualDelay);
        return request;
    }

    /**
     * Config kind 22 reads payloads as ScopedKey and any other kind as WindowKey. Any throwable, a
     * failed cast included, yields DialogBuilder.fallbackFor(payload).
     */
    public final DialogBuilder resolveResult(Object payload) {
        try {
            switch (this.config.kind) {
                case 22:
                    return PreferenceCache.resolveState((ScopedKey) payload);
                default:
                    return SettingsHelper.resolveState((WindowKey) payload);
            }
        } catch (Throwable error) {
            return DialogBuilder.fallbackFor(payload);
        }
    }

    /**
     * Uses the same kind switch as resolveResult. A failure counts as not equal, which makes
     * cancelRequest cancel the entry.
     */
    public final boolean keysEqual(Object left, Object right) {
        try {
            switch (this.config.kind) {
                case 22:
                    return ((ScopedKey) left).sameKey((ScopedKey) right);
                default:
                    return ((WindowKey) left).sameKey((WindowKey) right);
            }
        } catch (Throwable error) {
            return false;
        }
    }

    /**
     * Only one retry is posted while retryScheduled is set. Successive delays run 25, 50, 100,
     * 200, then 250 onward.
     */
    public final void scheduleRetry() {
        if (retryScheduled) {
            return;
        }
        retryScheduled = true;
        long delay = backoffMillis;
        backoffMillis = Math.min(250L, 2L * delay);
        SimpleTask runnable = new SimpleTask(this, 1);
        timer.postDelayed(runnable, delay);
    }

    /**
     * Reuses the pending entry when it is unfinished and its payload equals key. Otherwise a new
     * entry becomes pending and latest. The old pending entry hands over its waiters only if its
     * key matches, and is cancelled only after that, so moved waiters escape the cancel.
     */
    public final RequestEntry obtainRequest(Object key) {
        if (pendingRequest != null && !isFinished(pendingRequest.token.getState()) && pendingRequest.token.payload.equals(key)) {
            return pendingRequest;
        }
        RequestEntry oldPending = pendingRequest;
        RequestEntry next = new RequestEntry(this, key);
        pendingRequest = next;
        lastRequest = next;
        if (oldPending != null) {
            if (keysEqual(oldPending.token.payload, key)) {
                transferWaiters(oldPending, next);
            }
            completeRequest(oldPending, TaskState.CANCELLED, null);
        }
        return next;
    }

    /**
     * Moves each waiter to the target and resets it to QUEUED. Waiters that cannot proceed are
     * cancelled, finished ones are just dropped, and one already in the target is not added twice.
     * Once the target holds 32 waiters, further ones end UNAVAILABLE.
     */
    public final void transferWaiters(RequestEntry from, RequestEntry to) {
        if (from == to) {
            return;
        }
        ArrayList waiters = new ArrayList<>(from.listeners);
        int size = waiters.size();
        int i = 0;
        nextWaiter:
        while (i < size) {
            TimedRequest waiter = (TimedRequest) waiters.get(i);
            i++;
            from.listeners.remove(waiter);
            AtomicReference ref = waiter.state;
            if (!waiter.canProceed()) {
                if (!isFinished((TaskState) ref.get())) {
                    notifyWaiter(waiter, TaskState.CANCELLED, null);
                }
                continue;
            }
            for (TaskState state = (TaskState) ref.get(); !isFinished(state); state = (TaskState) ref.get()) {
                do {
                    if (ref.compareAndSet(state, TaskState.QUEUED)) {
                        if (to.listeners.contains(waiter)) {
                            continue nextWaiter;
                        }
                        ArrayList listeners = to.listeners;
                        if (listeners.size() >= 32) {
                            notifyWaiter(waiter, TaskState.UNAVAILABLE, null);
                            continue nextWaiter;
                        }
                        long delay = to.token.delay;
                        listeners.add(waiter);
                        continue nextWaiter;
                    }
                } while (ref.get() == state);
            }
        }
        // The earlier start time wins, with a zero target start counting as unset. The later end
        // time always wins, and the source stops being queued.
        if (from.startTime > 0L) {
            to.startTime = to.startTime != 0L ? Math.min(to.startTime, from.startTime) : from.startTime;
            to.queued |= from.queued;
        }
        to.endTime = Math.max(to.endTime, from.endTime);
        from.queued = false;
    }
}
