/*
 * Tracks one pending display request, created on the main thread, and runs onGranted once the
 * needed service and verification are ready, or onTimeout when the 35-second deadline passes or
 * the flow fails. A request stays valid only while its ticket in the shared tokenCounters slot,
 * the commit and context stamps, the activity's showability and the stored preference all still
 * match. On any mismatch, onStateChanged, retryOrTimeout, fail, resume and schedule each close it.
 * schedule() enqueues a timed request whose listeners drive onStateChanged, while retryOrTimeout()
 * polls through the handler. close() is the single teardown, and its body runs at most once.
 */
package app.notch;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicLongArray;

public final class CookDisplayRequest implements AutoCloseable {
    /**
     * Shared by all instances: slot 0 serves requestType 1 and slot 1 every other type. Each new
     * request increments its slot, so a newer request of the same slot makes older ones fail
     * isCurrent().
     */
    public static final AtomicLongArray tokenCounters = new AtomicLongArray(2);
    public final Handler handler;
    public final WeakReference activityRef;
    public final int requestType;
    public Runnable onGranted;
    public Runnable onTimeout;
    public boolean finishOnFail;
    public final int slot;
    public final long ticket;
    public final long configStamp;
    public final long contextStamp;
    public final boolean borderEnabled;
    public final long deadline;
    public final DeferredAction timeoutTask;
    /**
     * Set by the first READY or REJECTED state; a second such state then fails the request.
     */
    public boolean resumed;
    public Runnable cancelAction;
    public boolean closed;

    public CookDisplayRequest(Activity activity, int requestType, Runnable onGranted, Runnable onTimeout) {
        Handler handlerObj = new Handler(Looper.getMainLooper());
        this.handler = handlerObj;
        DeferredAction runTask = new DeferredAction(this, 25);
        this.timeoutTask = runTask;
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Request requires Main");
        }
        this.activityRef = new WeakReference(activity);
        this.requestType = requestType;
        this.onGranted = onGranted;
        this.onTimeout = onTimeout;
        this.slot = requestType == 1 ? 0 : 1;
        AtomicLongArray tokenCounters = CookDisplayRequest.tokenCounters;
        // The incremented counter becomes this request's ticket; for example, if slot 1 holds 6,
        // this request gets 7 and any request still holding 6 stops being current.
        long ticket = tokenCounters.incrementAndGet(this.slot);
        this.ticket = ticket;
        AtomicLongArray cacheCounters = SettingsHelper.counters;
        // These snapshots are compared again in isCurrent(), so any commit or context change after
        // this point invalidates the request.
        this.configStamp = EditorCommit.COMMIT_COUNTER.get();
        if (requestType == 1) {
            this.contextStamp = PreferenceCache.signatureCounter.get();
        } else {
            AtomicLongArray cachedVerdict = SettingsHelper.counters;
            this.contextStamp = cachedVerdict.get(4);
        }
        boolean borderOrColorEnabled = false;
        if (activity != null) {
            String prefName = requestType == 1 ? "key_flashy_border_enabled" : "key_auto_color_app_wise";
            // The value read here is stored in borderEnabled. isCurrent() rereads it and treats a
            // changed value as stale, and a true value skips the verification check when granting.
            if (activity.getSharedPreferences("time_pref_key", 0).getBoolean(prefName, false)) {
                borderOrColorEnabled = true;
            }
        }
        this.borderEnabled = borderOrColorEnabled;
        this.deadline = SystemClock.elapsedRealtime() + 35000L;
    }

    public final void onStateChanged(TaskState value) {
        // Clearing it first means a close() below never runs the cancel action that schedule()
        // stored.
        this.cancelAction = null;
        if (!this.isCurrent()) {
            this.close();
            return;
        }
        int requestType = this.requestType;
        Activity activity = (Activity) this.activityRef.get();
        // Grants when the service is ready and either the stored preference was true or the
        // type-specific verification passes; requestType 1 uses the cached verification, other
        // types SettingsHelper.isActive().
        if (this.isServiceReady() && (this.borderEnabled || (requestType == 1 ? PreferenceCache.checkCachedVerification(activity) : SettingsHelper.isActive(activity)))) {
            if (!this.isCurrent()) {
                this.close();
                return;
            }
            // onGranted is read before close() because close() nulls it; the callback then runs on
            // an already closed request.
            Runnable granted = this.onGranted;
            this.close();
            if (granted != null) {
                granted.run();
                return;
            }
            return;
        }
        // Only the first READY or REJECTED calls verifyMembership with a listener; if that call
        // returns false, or such a state arrives again, the request fails.
        if (value == TaskState.READY || value == TaskState.REJECTED) {
            if (this.resumed) {
                this.fail();
                return;
            }
            this.resumed = true;
            if (!Preconditions.verifyMembership(activity, new ReadyStateListener(this, 3))) {
                this.fail();
                return;
            }
            return;
        }
        if (this.closed) {
            return;
        }
        // For any other state the timeout task is reposted to run at once; removing it first keeps
        // at most one copy queued.
        Handler taskHandler = this.handler;
        DeferredAction taskRunnable = this.timeoutTask;
        taskHandler.removeCallbacks(taskRunnable);
        taskHandler.post(taskRunnable);
    }

    public final boolean isCurrent() {
        Activity activity = (Activity) this.activityRef.get();
        if (this.closed) {
            return false;
        }
        AtomicLongArray counters = tokenCounters;
        // A newer request in the same slot, or this request's own close(), has moved the counter
        // past the ticket.
        if (counters.get(this.slot) != this.ticket) {
            return false;
        }
        long configStamp = this.configStamp;
        // an odd stamp is never current
        if ((1L & configStamp) != 0L) {
            return false;
        }
        if (configStamp != EditorCommit.COMMIT_COUNTER.get()) {
            return false;
        }
        int requestType = this.requestType;
        long currentState = requestType == 1 ? PreferenceCache.signatureCounter.get() : SettingsHelper.counters.get(4);
        if (this.contextStamp != currentState) {
            return false;
        }
        if (!CallLabels.canShowActivity(activity)) {
            return false;
        }
        boolean isEnabled = false;
        if (activity != null) {
            String prefName = requestType == 1 ? "key_flashy_border_enabled" : "key_auto_color_app_wise";
            isEnabled = activity.getSharedPreferences("time_pref_key", 0).getBoolean(prefName, false);
        }
        // Example: a request built while the preference was false turns stale as soon as the
        // preference is switched on.
        return isEnabled == this.borderEnabled;
    }

    @Override
    public final void close() {
        if (this.closed) {
            return;
        }
        this.closed = true;
        AtomicLongArray counters = tokenCounters;
        long ticket = this.ticket;
        // compareAndSet advances the counter only if it still holds this ticket, so closing a
        // superseded request leaves the newer request's ticket untouched.
        counters.compareAndSet(this.slot, ticket, 1L + ticket);
        Handler taskHandler = this.handler;
        DeferredAction runnable = this.timeoutTask;
        taskHandler.removeCallbacks(runnable);
        Runnable cancel = this.cancelAction;
        if (cancel != null) {
            cancel.run();
        }
        this.cancelAction = null;
        this.onGranted = null;
        this.onTimeout = null;
        this.activityRef.clear();
    }

    public final void retryOrTimeout() {
        if (!isCurrent()) {
            close();
            return;
        }
        long elapsedTime = SystemClock.elapsedRealtime();
        int requestType = this.requestType;
        if (elapsedTime >= this.deadline) {
            // Captured before close(), which nulls onTimeout.
            Runnable timeoutCallback = this.onTimeout;
            close();
            String message;
            if (requestType == 1) {
                message = "BORDER_TOGGLE";
            } else if (requestType == 2) {
                message = "COLOR_ENTRY";
            } else if (requestType == 3) {
                message = "COLOR_TOGGLE";
            } else {
                message = "null";
            }
            Log.w("CookDisplayRequest", "Original signed continuation timed out: " + message);
            if (timeoutCallback != null) {
                timeoutCallback.run();
            }
            return;
        }

        Activity activity = (Activity) this.activityRef.get();

        // Compute readiness per requestType
        boolean ready = false;
        if (this.isServiceReady()) {
            if (this.borderEnabled) {
                ready = true;
            } else {
                ready = (requestType == 1)
                        ? PreferenceCache.checkCachedVerification(activity)
                        : SettingsHelper.isActive(activity);
            }
        }

        if (ready) {

            // Ensure context still valid; else teardown
            if (this.isCurrent()) {
                Runnable granted = this.onGranted;
                this.close();
                if (granted != null) {
                    granted.run();
                }
            } else {
                this.close();
            }

        } else {

            // Reschedule timeout check while not ready yet
            Handler handlerObj = this.handler;
            DeferredAction timeoutTask = this.timeoutTask;
            handlerObj.removeCallbacks(timeoutTask);
            // Polls every 100 ms once the service is ready and every 50 ms before that; the queued
            // task is removed first so only one poll is pending.
            long delay = this.isServiceReady() ? 100L : 50L;
            handlerObj.postDelayed(timeoutTask, delay);

        }
    }

    public final boolean isServiceReady() {
        if (this.requestType == 1) {
            return PreferenceCache.cachedSource != null;
        }
        return SettingsHelper.hasStore();
    }

    public final void fail() {
        if (!this.isCurrent()) {
            this.close();
            return;
        }
        Activity activity = (Activity) this.activityRef.get();
        // The activity and onTimeout are read before close(), which clears both. The activity is
        // used afterwards only if finishOnFail is set and it is neither finishing nor destroyed.
        Runnable timeout = this.onTimeout;
        this.close();
        if (timeout != null) {
            timeout.run();
        }
        if (this.finishOnFail && activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            AppHolder.startLaunch(activity, 7);
        }
    }

    public final void resume() {
        Activity activity = (Activity) this.activityRef.get();
        if (!this.isCurrent()) {
            this.close();
            return;
        }
        // schedule() enqueues the timed request first, then retryOrTimeout() checks readiness at
        // once and starts polling.
        this.schedule();
        this.retryOrTimeout();
    }

    public final void schedule() {
        Activity activity = (Activity) this.activityRef.get();
        if (!this.isCurrent()) {
            this.close();
            return;
        }
        long remaining = SystemClock.elapsedRealtime();
        // Each timed request waits at most 8 s and never past the deadline. For example, with 3000
        // ms left the timeout is 3000, and with no time left the request fails.
        long timeout = Math.min(8000L, this.deadline - remaining);
        if (timeout <= 0) {
            this.fail();
            return;
        }

        if (this.requestType == 1) {
            ReadyStateListener readyListener = new ReadyStateListener(this, 0);
            ReadyStateListener cancelListener = new ReadyStateListener(this, 1);
            ScopedKey scopedKey = PreferenceCache.currentKey(activity);
            TimedRequest request = PreferenceCache.dispatcher.enqueue(scopedKey, readyListener, cancelListener, timeout);
            // The returned request is wrapped as cancelAction so that close() can run it.
            this.cancelAction = new DeferredAction(request, 26);
        } else {
            ReadyStateListener readyListener = new ReadyStateListener(this, 0);
            ReadyStateListener cancelListener = new ReadyStateListener(this, 2);
            TimedRequest request = SettingsHelper.request(activity, readyListener, cancelListener, timeout);
            this.cancelAction = new DeferredAction(request, 26);
        }
    }
}
