package app.notch;

import android.os.SystemClock;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * A stateless step chosen by kind. Kind 4 is the "nothing more to do" continuation that callers
 * pass where a step is required; the others are posted follow-ups of static owners.
 */
public final class SessionOptions implements Runnable {
    public final int kind;

    public SessionOptions(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                // Screen state changed, the tracked view went away or the session stopped
                // expanding: the notification focus is dropped.
                NotchFocusController.resetFocusState();
                return;
            case 1:
                // Notifications were removed: the idle page is shown unless a higher page owns the notch.
                NotchFocusController.dispatchIdleCheck();
                return;
            case 2:
                // Screen off: no pending reveal or focus ticket outlives it.
                NotchFocusController.cancelReveal();
                NotchFocusController.releaseFocus();
                return;
            case 4:
                // The caller's work is already done; the continuation has nothing to add.
                return;
            case 5: {
                // The current presenter changed: the side windows check again whether they may show.
                SideWindowManager manager = SideWindowManager.instance.get();
                if (manager != null) {
                    SideWindowManager.refreshIfReady(manager);
                }
                return;
            }
            case 6:
                // Windows that appear after a suppression change are hidden as well.
                IslandSuppressor.reapplySuppression();
                return;
            case 7:
                NotchOverlayManager.hideIfIdle();
                return;
            case 8:
                // The first root layout has been attached for a while: the overlay expands from the notch.
                NotchOverlayManager.tryShow();
                return;
            case 9:
                NotchOverlayManager.retryRetract();
                return;
            case 10:
                // The settings state was reset: its listeners compare the counters and refresh.
                for (Object listener : SettingsHelper.listeners) {
                    ((Runnable) listener).run();
                }
                return;
            case 12:
                // The service is going away: the overlay window goes with it.
                NotchOverlayManager.reset();
                return;
            case 13: {
                // The Siri AI overlay changed phase: the side windows, held back while it is
                // active, check again whether they may show.
                SideWindowManager manager = SideWindowManager.instance.get();
                if (manager != null) {
                    SideWindowManager.refreshIfReady(manager);
                }
                return;
            }
            case 14:
                // The overlay's entry has played and the assistant session runs: the overlay
                // leaves the entry phase (as DeferredTask3 kind 15 does after 280 ms).
                if (IslandOverlayController.overlayAttached && IslandOverlayController.overlayPhase == 1) {
                    IslandOverlayController.overlayPhase = 2;
                    IslandOverlayController.notifyStateChanged();
                }
                return;
            case 15:
                // Call state or the VoIP setting changed: requests that are no longer current end.
                for (Object item : new ArrayList(CallHandoff.pending)) {
                    PresentationRequest request = (PresentationRequest) item;
                    if (!request.isValid()) {
                        request.abort();
                    }
                }
                return;
            case 16:
                // The active weather preview changed: its listeners hear of it once per post.
                WeatherPreviewManager.previewScheduled = false;
                for (Object listener : new ArrayList(WeatherPreviewManager.pendingListeners)) {
                    ((Runnable) listener).run();
                }
                return;
            case 18: {
                // The weather tick: when no refresh is running and the backoff allows it, one
                // starts; its result comes back to onBackgroundRefreshDone through ResultReporter.
                WeatherController.requireMainThread();
                if (WeatherController.appContext2 == null || WeatherController.refreshPending
                        || !WeatherController.isWeatherInNotch() || WeatherController.weatherModel == null) {
                    return;
                }
                long now = SystemClock.elapsedRealtime();
                long wait = WeatherController.schedule.remainingWait(now, WeatherController.inNotchTick, false);
                if (wait > 0L) {
                    WeatherController.scheduleTick(wait);
                    return;
                }
                WeatherController.schedule.lastAttempt = now;
                WeatherController.refreshPending = true;
                // The token is the tick count (bumped on every cancel), so a result from a cancelled refresh is ignored.
                ResultReporter reporter = new ResultReporter(WeatherController.tickCount,
                        WeatherController.notchChanged);
                // The fetch step (MultiActionRunnable 12) requests the weather; its answer shows the pill.
                WeatherController.pendingTask = new ScopedContinuation(WeatherController.weatherModel, reporter);
                WeatherController.pendingTask.runSafely(new MultiActionRunnable(WeatherController.weatherModel,
                        WeatherController.appContext, WeatherController.pendingTask, WeatherController.inNotchTick));
                return;
            }
            case 19:
                // A weather setting changed: the pending refresh is dropped and a new one runs now.
                WeatherController.cancelPendingTask();
                WeatherController.schedule.reset();
                WeatherController.modelBound = false;
                WeatherController.settingsVersion++;
                WeatherController.scheduleTick(0L);
                return;
            case 20:
                // The small weather failed: the bound view is forgotten so the next show applies
                // again, and a tick is asked for (it keeps to the backoff).
                WeatherController.boundView = new WeakReference<>(null);
                WeatherController.scheduleTick(0L);
                return;
            default:
                throw new IllegalArgumentException("Unknown session step " + kind);
        }
    }
}
