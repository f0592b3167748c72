/*
 * Runs one main-thread step of the small notch weather controller, chosen by taskId. The steps
 * apply a preference change, detect an account or settings change through global commit counters
 * and retire the shown frame and expanded card, reload after a layout wait, count an update, start
 * a location-backed request session, or reload once the lock screen is ready. Most steps first
 * check scope.isActive and do nothing otherwise. Results flow back into the controller through new
 * WeatherStepTask instances passed to loadWeather and through its pendingJob and counters.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.content.SharedPreferences;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.concurrent.CancellationException;

/**
 * Runs one step for a SmallWeatherController, chosen by taskId: 0 to 5, with any other id taking the
 * lock-screen restore path.
 */
public final class WeatherTaskRunnable implements Runnable {
    /**
     * Selects the branch in run; every value other than 0 to 5 goes to the lock-screen path.
     */
    public final int taskId;
    public final SmallWeatherController weather;
    public WeatherTaskRunnable(SmallWeatherController task,int id){this.taskId=id;this.weather=task;}

	@Override
	public final void run() {
        switch (taskId) {
            case 0: {
                final SmallWeatherController scope = this.weather;
                final SharedPreferences prefs = scope.prefs;
                final IslandContext host = scope.host;
                if (scope.isActive()) {
                    // Both flags are read and cleared before the try, so they are consumed even
                    // when a later step throws.
                    final boolean hadPending = scope.hasPendingFlag;
                    scope.hasPendingFlag = false;
                    final boolean hadOwn = scope.hasOwnFlag;
                    scope.hasOwnFlag = false;
                    // Set when the notch weather is turned off while lock-screen or listener state is active
                    boolean restoreScene = false;
                    try {
                        // Defaults: weather is off the notch, and the small notch variant is
                        // enabled.
                        final boolean inNotch = prefs.getBoolean("key_weather_in_notch", false);
                        final boolean smallEnabled = prefs.getBoolean("key_is_small_notch_weather_enabled", true);
                        // restoreScene becomes true only when the small notch weather is not in
                        // use and the scope is waiting for the lock screen or has listeners
                        // attached. Example: inNotch true, smallEnabled false, listenersAttached
                        // true gives true.
                        if (inNotch && smallEnabled) {
                            restoreScene = false;
                        } else {
                            if (!scope.waitingForLockScreen && !scope.listenersAttached) {
                                restoreScene = false;
                            } else {
                                restoreScene = true;
                            }
                            scope.clearPending();
                        }
                        scope.refreshState();
                        // Off the notch, the applied snapshot is dropped so a later return to the
                        // notch does not reuse it.
                        if (inNotch) {
                            scope.prefetchData();
                        } else {
                            scope.appliedSnapshot = null;
                        }
                        // An outstanding request is cancelled when a pending flag was set or the
                        // weather left the notch.
                        if (hadPending || !inNotch) {
                            scope.cancelRequest();
                        }
                        // Both loadWeather flags are true only when the own flag was set and the
                        // weather is in the notch with the small variant enabled. Otherwise
                        // inNotch with the small variant off runs the step-3 continuation through
                        // a page step.
                        if (smallEnabled || !inNotch) {
                            scope.loadWeather((hadOwn && inNotch && smallEnabled) ? true : false,
                                    hadOwn && inNotch && smallEnabled, new WeatherStepTask(scope, 4));
                        } else {
                            ScopedContinuation scopedTask = new ScopedContinuation(
                                    scope, new WeatherStepTask(scope, 3));
                            scopedTask.runSafely(new PageStepTask(scope, scopedTask, 0));
                        }
                        // Reached only when no earlier step threw. Failures are logged instead of
                        // propagated.
                        host.finishSettingsUpdate();
                    } catch (RuntimeException e) {
                        host.logActionFailure(e);
                    } finally {
                        // Runs even after a logged failure, so the base scene is still restored
                        // when it was needed.
                        if (restoreScene) {
                            host.restoreBaseScene();
                        }
                    }
                }
                return;
            }
            case 1: {
                final SmallWeatherController scope = this.weather;
                SmallWeatherController.checkMainThread();
                if (scope.isActive()) {
                    scope.refreshState();
                    // A change is any difference between the stored values and the global commit
                    // counter or settings counter 0. Example: stored 4, global commit count 5
                    // gives commitChanged and changed true, and 5 is stored, so an unchanged rerun
                    // gives false.
                    long commitCount = EditorCommit.COMMIT_COUNTER.get();
                    long settingsCount = SettingsHelper.counters.get(0);
                    boolean commitChanged = scope.initialTimestamp != commitCount;
                    boolean changed;
                    if (!commitChanged && scope.initialCount == settingsCount) {
                        changed = false;
                    } else {
                        changed = true;
                    }
                    scope.initialTimestamp = commitCount;
                    scope.initialCount = settingsCount;
                    final IslandContext host = scope.host;
                    // A disabled scope is retired the same way as a changed one.
                    if (changed || !scope.isEnabled()) {
                        scope.appliedSnapshot = null;
                        AccessibilityService service = host.service;
                        // The shared WeatherController state is reset only when its current frame
                        // belongs to this scope on this service. settingsVersion is bumped, and a
                        // tick is scheduled with zero delay.
                        WeatherController.requireMainThread();
                        // Retire the frame shown for this scope on this service
                        if (WeatherController.appContext == service && WeatherController.weatherModel == scope
                                && WeatherController.appContext2 != null) {
                            WeatherController.cancelPendingTask();
                            WeatherController.schedule.reset();
                            WeatherController.inNotchTick = false;
                            WeatherController.refreshPending = false;
                            WeatherController.settingsVersion += 1L;
                            WeatherController.notchChanged = true;
                            WeatherController.scheduleTick(0L);
                        }
                        scope.cancelRequest();
                        // Cancels a copy of the pending continuations, so the loop does not depend
                        // on the list while each is cancelled.
                        ArrayList calls = new ArrayList(scope.pendingCalls);
                        int size = calls.size();
                        for (int index = 0; index < size; ++index) {
                            ((ScopedContinuation) calls.get(index)).cancel();
                        }
                        // Only a commit change drops the current model and failure count. A
                        // settings-only change keeps them.
                        if (commitChanged) {
                            scope.currentModel = null;
                            scope.failureCount = 0L;
                        }
                    }
                    final ExpandedWeatherOwner card = host.weatherCard;
                    if (card != null) {
                        ExpandedWeatherOwner.assertMainThread();
                        if (card.isActive()) {
                            // The card cancels its own request when its stored counters are stale,
                            // even if this scope saw no change.
                            if (card.pendingRequest != null && (card.snapshotTime != EditorCommit.COMMIT_COUNTER.get() || card.baselineTime != SettingsHelper.counters.get(0))) {
                                card.cancelRequest();
                            }
                            // A change fully retires the card: request and motion are cancelled,
                            // its pending callback fails with a CancellationException, and it is
                            // dismissed.
                            if (changed) {
                                card.cancelRequest();
                                card.cancelMotion(card.sessionId);
                                card.failPendingCallback(new CancellationException("Weather account/setting frame retired"));
                                card.dismiss(true);
                            }
                        }
                    }
                    // Reloads after every active run, changed or not.
                    scope.loadWeather(false, false, new WeatherStepTask(scope, 1));
                    scope.refresh();
                    SmallWeatherController.checkMainThread();
                    if (scope.isActive()) {
                        WeatherPreviewManager.ensureMainThread();
                        TaggedHolder preview = WeatherPreviewManager.activePreview;
                        // The preview is rescheduled only when the active preview's primary is
                        // this scope.
                        if ((preview != null) && preview.primary == scope) {
                            WeatherPreviewManager.schedulePreview();
                        }
                    }
                }
                return;
            }

			case 2: {
				final SmallWeatherController scope = this.weather;
				// Cleared first, so another regrow step can be scheduled while this one runs.
				scope.regrowPending = false;
                if (scope.isActive()) {
                    if (scope.waitingForLayout) {
                        // A negative notch state abandons the regrow without reloading. A visible
                        // slot ends the wait and reloads only if a model exists. With neither, the
                        // wait continues.
                        if (scope.host.config.notchState < 0) {
                            scope.cancelRegrow();
                        } else if (scope.hasVisibleSlot()) {
                            scope.cancelRegrow();
                            if (scope.currentModel != null) {
                                scope.loadWeather(false, false, new WeatherStepTask(scope, 5));
                            }
						}
					}
				}
				return;
            }
            case 3:
                this.weather.restoreIfNeeded();
                return;
            case 4:
                if (this.weather.isActive()) {
                    // Counts updates only while the scope is active.
                    this.weather.updateCount += 1L;
                }
                return;
            case 5: {
                final SmallWeatherController scope = this.weather;
                if (scope.isActive()) {
                    if (scope.isEnabled()) {
                        scope.refreshState();
                        // Each run takes the next id and stores it, so earlier sessions no longer
                        // equal cancelCount. Example: cancelCount 7 gives requestId 8.
                        long requestId = scope.cancelCount + 1L;
                        scope.cancelCount = requestId;

                        SizedLruCache snapshot = scope.currentSnapshot;
                        SystemClock.elapsedRealtime();
                        boolean[] finished = new boolean[] { false };
                        PeerDeliveryTask deliveryTask = new PeerDeliveryTask(scope,
                                requestId,
                                snapshot);
						LoadCallback callback = new LoadCallback(scope, finished, requestId, snapshot);
                        LocationRequester loader = scope.loader;
						LocationRequester.assertMainThread();
                        if (loader.closed) {
                            throw new IllegalStateException("weather source closed");
                        }

                        OverlaySession previous = loader.current;
                        // Only one loader session is current: the previous one is cancelled before
                        // the new one, numbered by the incremented loader counter, replaces it.
                        if (previous != null) {
                            previous.cancel();
                        }

                        OverlaySession session = new OverlaySession(loader,
                                ++loader.counter,
                                requestId,
                                deliveryTask,
                                new ValueFunction(12));
                        session.released2 = true;
                        session.activeSession = callback;
                        loader.current = session;
                        try {
                            // When the delivery task is not due for this id, the session is
                            // released without reading the store.
                            if (!deliveryTask.isDue(requestId)) {
                                session.release();
                            } else {
                                // The attempt count picks the error: exactly 1 gives the
                                // access-denied failure, and any other count gives the generic
                                // one. The store's entries are copied into a SettingsState before
                                // the failure is sent.
                                session.attempts = loader.computeAttempts();
                                session.controller = new SettingsState(loader.store.getAll());
                                if (session.attempts == 1) {
                                    loader.failRequest(session, new IllegalStateException("Identity access denied"));
                                } else {
                                    loader.failRequest(session, new IllegalStateException("Generic identity awaits successful weather"));
                                }
                            }
                        } catch (RuntimeException e) {
                            // A RuntimeException from these steps goes to the same failure path as
                            // the session rather than escaping run.
                            loader.failRequest(session, e);
                        }
                        // Keep the session only if it is still the latest and has not finished
                        if (!finished[0] && requestId == scope.cancelCount && !session.released.get()) {
                            scope.pendingJob = session;
                        }
                    }
                }
                return;
            }
            default: {
                final SmallWeatherController scope = this.weather;
                final IslandContext host = scope.host;
				// Cleared first, so another restore step can be scheduled.
				scope.restorePending = false;
                // The outer check needs listeners and a lock-screen wait. The inner check repeats
                // the active and waiting tests and also needs the island enabled, a visible slot
                // and a current model before reloading.
                if (scope.isActive() && scope.listenersAttached && scope.waitingForLockScreen) {
                    try {
                        SmallWeatherController.checkMainThread();
                        if (scope.isActive() && scope.waitingForLockScreen && host.prefs.isIslandEnabled()
                                && scope.hasVisibleSlot() && scope.currentModel != null) {
                            scope.loadWeather(false, false, new WeatherStepTask(scope, 0));
                        }
                    } catch (RuntimeException e) {
                        // A failure is logged and not rethrown, so the runnable returns normally.
                        host.logActionFailure(e);
                    }
                }
				return;
            }
		}
	}
}
