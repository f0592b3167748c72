/*
 * Runs an idle action once after a timed settings request, unless something changes first. The
 * constructor snapshots the commit counter and a settings flag counter. canRun requires both to be
 * unchanged, the condition to be true, the auto-hide flag to be off and the activity to be alive.
 * scheduleIdle issues the request and keeps a deferred action for it. close must run on the main
 * thread; it runs that stored action and makes every later canRun false.
 */
package app.notch;

import android.app.Activity;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicLongArray;

public final class IdleSettingsRequest implements AutoCloseable {
    public final Activity activity;
    public final AppSettingsHelper preferences;
    public final ConditionCheck2 condition;
    public final SettingsTask cancelAction;
    public final SettingsTask idleAction;
    public final long initialCounter;
    public final long initialFlags;
    public DeferredAction pendingAction;
    /**
     * Serves as a generation number: both close and scheduleIdle increment it, so a callback
     * carrying an older value is stale.
     */
    public long closeCount;
    public boolean released;
    public boolean closed;

    public IdleSettingsRequest(Activity activity,
                               AppSettingsHelper preferences,
                               ConditionCheck2 condition,
                               SettingsTask cancelAction,
                               SettingsTask idleAction) {
        this.activity = activity;
        this.preferences = preferences;
        this.condition = condition;
        this.cancelAction = cancelAction;
        this.idleAction = idleAction;
        AtomicLongArray counters = SettingsHelper.counters;
        initialCounter = EditorCommit.COMMIT_COUNTER.get();
        initialFlags = SettingsHelper.counters.get(5);
    }

    public final boolean canRun() {
        return !closed && condition.getAsBoolean()
                && initialCounter == EditorCommit.COMMIT_COUNTER.get()
                && initialFlags == SettingsHelper.counters.get(5)
                && !preferences.isFlagOn("key_auto_hide_at_unused")
                && !activity.isFinishing()
                && !activity.isDestroyed();
    }

    public final void runIfReady() {
        boolean runnable = canRun();
        // Closing before running means a second call finds canRun false, so the idle action runs
        // at most once.
        close();
        if (!runnable) return;
        idleAction.run();
    }

    @Override
    public final void close() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Idle settings request requires Main");
        }
        // Repeat closes return early, so the pending action runs at most once.
        if (closed) return;
        closed = true;
        closeCount++;
        DeferredAction action = pendingAction;
        pendingAction = null;
        if (action != null) action.run();
    }

    public final void scheduleIdle() {
        if (!canRun()) {
            close();
        } else {
            // Each schedule takes a fresh token, which the timeout callback carries alongside the
            // 8000 ms limit.
            long token = ++closeCount;
            StateAdapter request =
                    new StateAdapter(this);
            TimeoutCallback callback =
                    new TimeoutCallback(this, token, 2);
            TimedRequest timed =
                    SettingsHelper.request(
                            activity,
                            request,
                            callback,
                            8000L);
            // If the request closed or rescheduled this object before returning, the new handle is
            // stale, so it is cancelled instead of stored.
            if (closed || token != closeCount) {
                timed.cancel();
            } else {
                pendingAction = new DeferredAction(timed, 26);
            }
        }
    }

}
