/*
 * Completes a small weather request on its controller: isDue and onEvent apply the same staleness
 * checks, and onEvent then sorts the result into success or failure. A publishable success goes
 * out through the controller's loader, the expanded card and a posted render, while a failure
 * records the error and a growing backoff. In both cases it updates WeatherController's shared
 * scheduling state when that controller is still bound to this host, releases the host's owners
 * and then drains the request's waiter list.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.os.SystemClock;

import java.util.ArrayList;

/**
 * Receives the result of a small weather request and publishes it while the
 * request is still the owner's active one.
 */
public final class RenderResultHandler implements TimestampPredicate, OnEventListener {

    public final SmallWeatherController owner;
    public final SmallWeatherRequest request;

    public RenderResultHandler(SmallWeatherController owner, SmallWeatherRequest request) {
        this.owner = owner;
        this.request = request;
    }

    /**
     * True while this request is still the active one for the given timestamp
     * and neither the commit counter nor the settings counter has moved on.
     */
    @Override
    public boolean isDue(long timestamp) {
        SmallWeatherController s = owner;
        if (!s.isActive()) return false;
        if (s.activeRequest != request) return false;
        if (request.timestamp != timestamp) return false;
        // an odd commit counter is never accepted
        if ((request.commitCounter & 1L) != 0L) return false;
        // The commit counter must equal EditorCommit's current value, and then the first settings
        // counter and the captured state must both match the request.
        if (request.commitCounter == EditorCommit.COMMIT_COUNTER.get()) {
            long observed = SettingsHelper.counters.get(0);
            return request.requestValue == observed
                    && request.stateFilter.sameAs(s.captureState());
        }
        return false;
    }

    /**
     * Applies the request result: publishes the weather on success, or records
     * the error and backs off on failure, then notifies the waiting listeners.
     */
    @Override
    public void onEvent(ComplexColor l) {
        SmallWeatherController s = owner;
        if (!s.isActive()) return;
        if (s.activeRequest != request) return;
        if ((request.commitCounter & 1L) != 0L) return;
        if (request.commitCounter != EditorCommit.COMMIT_COUNTER.get()) {
            return;
        }
        long observed = SettingsHelper.counters.get(0);
        if (request.requestValue != observed
                || !request.stateFilter.sameAs(s.captureState())) {
            return;
        }
        // Clearing the active request makes any repeated delivery for this request return early at
        // the activeRequest check above.
        s.activeRequest = null;
        CurrentWeather snapshot = (CurrentWeather) l.target;
        boolean published = l.isWrapped();
        // a result that conflicts with the requested location evidence is rejected
        boolean acceptedSuccess = !published
                || request.evidence == null
                || !LocationEvidence.fromSnapshot(snapshot)
                        .conflictsWith(request.evidence);
        // Three outcomes: wrapped and consistent is success; wrapped but conflicting with the
        // requested evidence becomes error code 9; unwrapped becomes an error with l.mode as code
        // and l.data as cause.
        SmallWeatherRequestException failure;
        if (published && acceptedSuccess) {
            failure = null;
        } else if (published) {
            failure = new SmallWeatherRequestException(9, null);
        } else {
            failure = new SmallWeatherRequestException(l.mode, (Throwable) l.data);
        }
        IslandContext host = s.host;
        long generation = request.generation;

        if (failure != null) {
            s.lastError = failure;
            long now = SystemClock.elapsedRealtime();
            int streak = Math.min(s.failureStreak, 4);
            // Backoff in milliseconds indexed by the streak before this failure, capped at 4: the
            // first failure waits 2000, the second 10000, the fifth and later 300000.
            s.errorUntil = now + (new long[]{2000L, 10000L, 30000L, 60000L, 300000L})[streak];
            s.failureStreak = Math.min(s.failureStreak + 1, 4);
            AccessibilityService scheduleServiceRef = host.service;
            WeatherController.requireMainThread();
            // The shared controller is touched only when it is bound to this service and model,
            // has a context, is on this request's settings generation and has no refresh pending.
            if (WeatherController.appContext == scheduleServiceRef
                    && WeatherController.weatherModel == s
                    && WeatherController.appContext2 != null
                    && generation == WeatherController.settingsVersion
                    && !WeatherController.refreshPending) {
                long nowReal = SystemClock.elapsedRealtime();
                RetryBackoff sc = WeatherController.schedule;
                sc.lastAttempt = nowReal;
                WeatherController.notchChanged = true;
                WeatherController.modelBound = true;
                WeatherController.inNotchTick = false;
                // scheduleNext is given false here and true on the success path below; its result
                // is the time of the next tick.
                long next = sc.scheduleNext(nowReal, false);
                WeatherController.scheduleTick(next);
            }
        } else {
            SmallWeatherController.checkMainThread();
            s.onRequestFinished();
            // When canPublish is false the snapshot is not stored, but pendingRequest and the
            // shared scheduling state below are still updated.
            if (s.canPublish()) {
                s.currentModel = snapshot;
                s.loaded = false;
                if (s.pendingRequest == null) {
                    s.pendingRequest = LocationEvidence.fromSnapshot(snapshot);
                }
                SystemClock.elapsedRealtime();
                s.failureStreak = 0;
                s.lastError = null;
                s.errorUntil = 0L;
                long t = System.currentTimeMillis();
                s.failureCount = t;
                SizedLruCache cache = s.currentSnapshot;
                long expectedGeneration = cache.maxSize;
                ResultDispatcher2 dispatcher = new ResultDispatcher2(s, 0);
                WeatherScopeCache publisher = s.dataLoader;
                // The writer gets a clone of the cache entries and the cache's maxSize as its
                // expected generation, together with a fresh request id from the loader.
                Object[] entries = ((Object[]) cache.entries).clone();
                long requestId = publisher.generation.incrementAndGet();
                WeatherSnapshotWriter2 job = new WeatherSnapshotWriter2(publisher, expectedGeneration, entries, snapshot, t, requestId);
                try {
                    publisher.executor.execute(
                            new SnapshotLoadTask(publisher, requestId, expectedGeneration, job, dispatcher));
                } catch (RuntimeException e) {
                    // executor refused the job: hand the callback to the publisher directly
                    publisher.postIfCurrent(requestId, expectedGeneration, new WeatherSnapshotFailure(dispatcher, 0));
                }
                ExpandedWeatherOwner card = host.weatherCard;
                ExpandedWeatherOwner.assertMainThread();
                // The expanded card is refreshed only while the big weather view is shown.
                if (card.isBigWeatherShown()) {
                    card.deliverSnapshot();
                }
                SizedLruCache capturedSnapshot = s.currentSnapshot;
                // Handler.post returns false when the message cannot be queued; that case is
                // reported to the host rather than thrown.
                if (!s.mainHandler.post(new DispatchTask7(s, snapshot, capturedSnapshot, 27))) {
                    host.logActionFailure(new IllegalStateException("Small weather publication render rejected"));
                }
            }
            // Overwrites any value set above with the snapshot's evidence merged with the
            // requested evidence, or the snapshot evidence alone when the two conflict.
            s.pendingRequest = LocationEvidence.fromSnapshot(snapshot)
                    .mergeWith(request.evidence);
            WeatherController.requireMainThread();
            if (WeatherController.appContext == host.service
                    && WeatherController.weatherModel == s
                    && WeatherController.appContext2 != null
                    && generation == WeatherController.settingsVersion) {
                // Success marks this generation as seen and resets the tick flags even while a
                // refresh is pending; only the rescheduling waits on refreshPending.
                WeatherController.lastSeenVersion = generation;
                WeatherController.modelBound = false;
                WeatherController.notchChanged = false;
                WeatherController.inNotchTick = false;
                if (!WeatherController.refreshPending) {
                    long nowReal = SystemClock.elapsedRealtime();
                    RetryBackoff sc = WeatherController.schedule;
                    sc.lastAttempt = nowReal;
                    long next = sc.scheduleNext(nowReal, true);
                    WeatherController.scheduleTick(next);
                }
            }
        }

        host.releaseOwners();
        ArrayList list = request.waiters;
        // Iterates a copy so each waiter can be removed from the live list without disturbing the
        // loop.
        ArrayList copy = new ArrayList(list);
        for (Object o : copy) {
            ToggleState2 entry = (ToggleState2) o;
            list.remove(entry);
            // Every waiter is removed, but only those whose visible flag is false are called: with
            // the current model and null on success, or with null and the failure.
            if (!entry.visible) {
                CurrentWeather resultWeather = (failure == null) ? s.currentModel : null;
                entry.listener.onResult(resultWeather, failure);
            }
        }
    }

}
