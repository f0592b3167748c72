/*
 * Tracks one deadline-bounded request for one of two hosts. A WeatherSwitches host gets a 35 s
 * deadline and a TaskRunnable2 timeout, and a ChargingAlertController host gets 8 s and a
 * DeferredAction. schedule, cancelTimeout, isActive and finishWith cast the host to
 * ChargingAlertController, while isCurrent, failWithRetry, tryRelease and release cast it to
 * WeatherSwitches; calling the wrong set throws ClassCastException. Validity compares the captured
 * token and sequence with live counters and host state. cancelled is a one-way latch: once either
 * cleanup path sets it, later cleanup calls do nothing.
 */
package app.notch;

import android.os.SystemClock;
import android.widget.Toast;

public final class TimedCallback {
    public final AutoCloseable host;
    public final long sessionToken;
    public final long sequence;
    public final long deadline;
    public final Runnable timeoutAction;
    /**
     * The SettingsHelper request in flight, if any; cleanup clears it and then cancels it.
     */
    public TimedRequest pendingTask;
    public boolean cancelled;
    public boolean finished;

    public TimedCallback(WeatherSwitches host) {
        this.host = host;
        // These snapshots are later compared with the live counters; a token with its low bit set
        // never counts as current.
        sessionToken = EditorCommit.COMMIT_COUNTER.get();
        sequence = SettingsHelper.counters.get(0);
        // The deadline uses elapsedRealtime, so wall-clock changes don't move it.
        deadline = SystemClock.elapsedRealtime() + 35_000L;
        timeoutAction = new TaskRunnable2(this, 17);
    }

    public TimedCallback(ChargingAlertController host, long sessionToken, long sequence) {
        this.host = host;
        this.deadline = SystemClock.elapsedRealtime() + 8_000L;
        this.timeoutAction = new DeferredAction(this, 16);
        this.sessionToken = sessionToken;
        this.sequence = sequence;
    }

    /**
     * Checks run in order: liveness, then the deadline, then the proof shortcut, and only then a
     * new request. Example: scheduled 3000 ms after creation on the 8 s host, the request gets
     * 5000 ms.
     */
    public void schedule() {
        if (!isActive()) {
            finishWith("CANCELLED");
            return;
        }
        long remainingMs = deadline - SystemClock.elapsedRealtime();
        if (remainingMs <= 0L) {
            finishWith("TIMED_OUT");
            return;
        }
        ChargingAlertController scope = (ChargingAlertController) host;
        // Both conditions are checked again before verifying. On success, the timeout and any
        // pending request are cancelled before verifyFullCharge runs with the captured token.
        if (scope.hasProof()) {
            if (!isActive() || !scope.hasProof()) {
                finishWith("CANCELLED");
            } else {
                cancelTimeout();
                scope.verifyFullCharge(sessionToken);
            }
            return;
        }
        // The same relay type fills both callback slots, and the remaining time bounds the
        // request.
        pendingTask = SettingsHelper.request(scope.host.context,
                new CallbackRelay(this),
                new CallbackRelay(this),
                remainingMs);
    }

    /**
     * The posted timeout is removed, and the host's deadlineTask is cleared only if it still
     * points here, so a newer callback stays installed.
     */
    public void cancelTimeout() {
        if (cancelled) {
            return;
        }
        cancelled = true;
        ChargingAlertController scope = (ChargingAlertController) host;
        scope.mainHandler.removeCallbacks((DeferredAction) timeoutAction);
        if (scope.deadlineTask == this) {
            scope.deadlineTask = null;
        }
        TimedRequest request = pendingTask;
        pendingTask = null;
        if (request != null) {
            request.cancel();
        }
    }

    public boolean isActive() {
        if (cancelled) {
            return false;
        }
        ChargingAlertController scope = (ChargingAlertController) host;
        // Every check must hold: the host still tracks this callback and is active, the token
        // equals the host generation, the sequence is even and equals the commit counter, feature
        // 1 is enabled and the battery is charging. A sequence of 5 fails at once.
        return scope.deadlineTask == this
                && scope.isActive()
                && sessionToken == scope.generation
                && (sequence & 1L) == 0L
                && sequence == EditorCommit.COMMIT_COUNTER.get()
                && SettingsHelper.checkFeature(scope.host.service, 1)
                && BatteryState2.fromContext(scope.host.context).charging;
    }

    /**
     * Unlike isActive, the deadline is checked here rather than only in schedule.
     */
    public boolean isCurrent() {
        if (cancelled) {
            return false;
        }
        WeatherSwitches scope = (WeatherSwitches) host;
        return scope.pendingTask == this
                && scope.isActiveOnScreen()
                && (sessionToken & 1L) == 0L
                && sessionToken == EditorCommit.COMMIT_COUNTER.get()
                && sequence == SettingsHelper.counters.get(0)
                && SystemClock.elapsedRealtime() < deadline;
    }

    public void failWithRetry() {
        WeatherSwitches scope = (WeatherSwitches) host;
        // Computed before release, which clears scope.pendingTask and would make this check false.
        // The refresh always runs, but the toast shows only if the callback was current.
        boolean current = !cancelled
                && scope.pendingTask == this
                && scope.isActiveOnScreen()
                && sessionToken == EditorCommit.COMMIT_COUNTER.get()
                && sequence == SettingsHelper.counters.get(0);
        release();
        scope.refreshSwitches();
        if (current) {
            Toast.makeText(scope.activity, "功能凭证暂未就绪，请稍后重试", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns true when the callback ended. A stale callback is released, and a current callback
     * is kept pending, returning false, while weather cannot be shown yet.
     */
    public boolean tryRelease() {
        if (!isCurrent()) {
            release();
            return true;
        }
        WeatherSwitches scope = (WeatherSwitches) host;
        if (!scope.canShowWeather()) {
            return false;
        }
        release();
        scope.checkNetworkAndNotify();
        return true;
    }

    /**
     * Mirrors cancelTimeout for the weather host, sharing the same cancelled latch.
     */
    public void release() {
        if (cancelled) {
            return;
        }
        cancelled = true;
        WeatherSwitches scope = (WeatherSwitches) host;
        if (scope.pendingTask == this) {
            scope.pendingTask = null;
        }
        scope.handler.removeCallbacks((TaskRunnable2) timeoutAction);
        TimedRequest request = pendingTask;
        pendingTask = null;
        if (request != null) {
            request.cancel();
        }
    }

    /**
     * Ends with cancelTimeout, whose latch makes repeated terminal calls harmless.
     */
    public void finishWith(String ignoredTerminalState) {
        if (cancelled) {
            return;
        }
        ChargingAlertController scope = (ChargingAlertController) host;
        if (scope.deadlineTask == this && scope.isActive()) {
            int order = Long.compare(sessionToken, scope.generation);
        }
        cancelTimeout();
    }
}
