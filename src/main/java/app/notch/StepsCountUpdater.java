/*
 * Applies the result of one step-count query to its StepCounter on a later run. Results for a
 * closed counter or an older generation are dropped. Otherwise the in-flight handles are cleared.
 * A result for another day, one without activity permission, or one arriving with the steps
 * display turned off triggers a full refresh instead. A non-negative count is cached and
 * published. A failure keeps any existing count and records the error, or else publishes a status
 * with no count.
 */
package app.notch;

import android.os.SystemClock;

public final class StepsCountUpdater implements Runnable {
    public final StepCounter host;
    public final int requestId;
    public final String key;
    public final int steps;
    public final String label;
    public final RuntimeException error;

    public StepsCountUpdater(
            StepCounter host, int requestId, String key, int steps, String label, RuntimeException error) {
        this.host = host;
        this.requestId = requestId;
        this.key = key;
        this.steps = steps;
        this.label = label;
        this.error = error;
    }

    @Override
    public final void run() {
        StepCounter stepCounter = this.host;
        if (stepCounter.closed) return;
        int requestId = this.requestId;
        if (requestId != stepCounter.generation) return;
        // Cleared only after the generation check, so a stale result cannot drop the handles of a
        // newer query.
        stepCounter.queryFuture = null;
        stepCounter.cancelSignal = null;
        final String requestKey = this.key;
        if (!requestKey.equals(StepCounter.todayKey())) {
            stepCounter.refresh();
            return;
        }
        if (!stepCounter.hasActivityPermission()) {
            stepCounter.refresh();
            return;
        }
        if (!stepCounter.prefs.getBoolean(
                "key_show_stepsCount", false)) {
            stepCounter.refresh();
            return;
        }
        final int count = this.steps;

        if (count >= 0) {
            stepCounter.lastError = null;
            stepCounter.cachedCount = count;
            stepCounter.cachedCountDate = requestKey;
            stepCounter.cachedCountSource = label;
            stepCounter.lastAttemptMillis =
                    SystemClock.elapsedRealtime();
            stepCounter.publishState();
            return;
        }

        // Negative steps signal failure; a count already shown for today stays, and only the error
        // is updated.
        final Integer previous = stepCounter.todayCount;
        RuntimeException failure = this.error;
        if (previous != null) {
            stepCounter.lastError = failure;
            stepCounter.publishState();
            return;
        }

        int status;
        if (stepCounter.sensorRegistered) {
            status = 4;
        } else if (failure instanceof SecurityException) {
            status = 2;
        } else {
            status = stepCounter.statusCode;
        }
        stepCounter.lastError = failure;
        // The recorded lastError stays null while the published error falls back to fallbackError.
        if (failure == null) failure = stepCounter.fallbackError;
        stepCounter.publish(status, null, null, failure);
    }
}
