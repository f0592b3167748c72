/*
 * Delivers a weather load result to one of two owners, picked by which constructor built the
 * callback. Both paths first set loaded[0] so the caller can see the callback fired. The result is
 * then dropped unless the owner still holds the generation and the expected object captured at
 * construction. The small weather controller stores the model and refreshes. The content manager
 * clears its pending overlay, settles the standby controller, forwards weather to other showing
 * overlays and logs any failure.
 */
package app.notch;

import java.util.ArrayList;

public final class LoadCallback implements OnEventListener {
    /**
     * Holds a SizedLruCache snapshot or a CallOverlay, depending on the constructor, and is only
     * ever compared by identity.
     */
    public final Object expected;
    public final long generation;
    public final boolean[] loaded;
    public final AutoCloseable source;

    public LoadCallback(SmallWeatherController source, boolean[] loaded, long generation, SizedLruCache expected) {
        this.source = source;
        this.loaded = loaded;
        this.generation = generation;
        this.expected = expected;
    }

    public LoadCallback(ContentStateManager source, boolean[] loaded, CallOverlay expected, long generation) {
        this.source = source;
        this.loaded = loaded;
        this.expected = expected;
        this.generation = generation;
    }

    @Override // app.notch.OnEventListener
    public void onEvent(ComplexColor result) {
        int index = 0;
        // Anything that is not a SmallWeatherController is cast to ContentStateManager, which
        // matches the two constructors.
        if (this.source instanceof SmallWeatherController) {
            SmallWeatherController scope = (SmallWeatherController) this.source;
            this.loaded[0] = true;
            // The small weather takes the result only while this is still its latest request for
            // the same settings snapshot.
            if (scope.isActive() && scope.cancelCount == this.generation && scope.currentSnapshot == this.expected) {
                scope.pendingJob = null;
                // pendingJob is cleared even when no weather came back; only a wrapped result
                // replaces the model.
                if (result.isWrapped()) {
                    scope.currentModel = (CurrentWeather) result.target;
                    scope.refresh();
                }
            }
            return;
        }
        ContentStateManager manager = (ContentStateManager) this.source;
        this.loaded[0] = true;
        if (manager.closed) {
            return;
        }
        CallOverlay pendingOverlay = manager.callOverlay;
        Object expectedOverlay = this.expected;
        if (pendingOverlay != expectedOverlay) {
            return;
        }
        // A stale generation, or a matching one whose overlay is hidden, returns without clearing
        // the overlay fields.
        if (manager.generation == this.generation) {
            if (!((CallOverlay) expectedOverlay).isShowing()) {
                return;
            }

            manager.overlaySession = null;
            manager.callOverlay = null;

            boolean wrapped = result.isWrapped();
            CurrentWeather currentWeather = (CurrentWeather) result.target;
            if (wrapped) {
                manager.currentWeather = currentWeather;
            }

            StandbyWeatherController controller = ((CallOverlay) expectedOverlay).timer;
            StandbyWeatherController.ensureMainThread();
            long expectedGeneration = this.generation;
            if (controller.isActive()) {
                // The controller takes the result only if it is started, not paused, and its
                // lastRefresh equals this generation. It then pauses and flags both view sets'
                // animations as cancelled.
                if (controller.started
                        && !controller.paused
                        && controller.lastRefresh == expectedGeneration) {
                    if (result.isWrapped()) {
                        controller.bindWeather(currentWeather);
                        controller.weatherState = currentWeather;
                    }

                    controller.paused = true;

                    WeatherViews primaryViews = controller.primaryViews;
                    primaryViews.animationCancelled = true;
                    WeatherViews secondaryViews = controller.secondaryViews;
                    secondaryViews.animationCancelled = true;

                    // The views are updated and started is reset here only when neither view set
                    // has a running animator.
                    if (primaryViews.animator == null && secondaryViews.animator == null) {
                        primaryViews.updateState();
                        controller.secondaryViews.updateState();
                        controller.started = false;
                    }
                }
            }

            if (result.isWrapped()) {
                // Iterates a copy of the map values, skipping the expected overlay and any overlay
                // that is not showing.
                ArrayList arrayList = new ArrayList(manager.entries.values());
                int size = arrayList.size();
                while (index < size) {
                    Object entry = arrayList.get(index++);
                    CallOverlay overlay = (CallOverlay) entry;
                    if (overlay != expectedOverlay && overlay.isShowing()) {
                        StandbyWeatherController overlayController = overlay.timer;
                        if (overlayController != null) {
                            overlayController.onWeather(currentWeather);
                        }
                    }
                }
            }

            // A non-Exception throwable, such as an Error, is wrapped in IllegalStateException so
            // the cast to Exception holds.
            if (((Throwable) result.data) != null) {
                Throwable th = (Throwable) result.data;
                if (!(th instanceof Exception)) {
                    th = new IllegalStateException(th);
                }
                manager.owner.logActionFailure((Exception) th);
            }
        }
    }
}
