/*
 * Ties one overlay view, its buttons, timer, thumbnail and binder to a ContentStateManager entry
 * for one call id. The overlay counts as showing only while it is open, the host is open, the
 * host's entries map still points at it and the owning service is active; isDue and
 * scheduleStandby both depend on that. close tears down every owned resource and, once the last
 * entry is gone, the host's shared step counter as well.
 */
package app.notch;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Owns one call overlay view.
 */
public final class CallOverlay implements AutoCloseable, TimestampPredicate {
    public final ContentStateManager host;
    public final ClockFaceType key;
    public final RelativeLayout container;
    public final long callId;
    public StandByBinder binder;
    public StandbyNotchAppearance overlayView;
    public boolean closed;

    public StandbyWeatherController timer;

    public SlotView thumbnail;

    public ImageView acceptButton;

    public ImageView declineButton;

    /**
     * Pending standby weather refresh for this call overlay.
     */
    public TaskRunnable2 standbyRunnable;

    public CallOverlay(ContentStateManager host, ClockFaceType key, RelativeLayout container, long callId) {
        this.host = host;
        this.key = key;
        this.container = container;
        this.callId = callId;
    }

    @Override
    public boolean isDue(long token) {
        // Only a token equal to this overlay's callId counts, and only while showing.
        return isShowing() && token == callId;
    }

    public StandbyNotchAppearance createOverlay(ClockFaceType type, View standbyView, ClockListenerSetter listener) {
        return overlayView = new StandbyNotchAppearance(
            host.owner.service, host.owner.prefs, standbyView, type, new ActionDispatcher(this, 20, listener)
        );
    }

    @Override
    public void close() {
        ContentStateManager.assertMainThread();
        // A second close is a no-op; the flag is set before teardown, so a throwing resource does
        // not lead to a second pass.
        if (closed) {
            return;
        }
        closed = true;
        if (standbyRunnable != null) {
            host.handler.removeCallbacks(standbyRunnable);
            standbyRunnable = null;
        }
        // Host fields are cleared only if they still point at this overlay, so a newer overlay
        // registered under the same key stays in place.
        if (host.callOverlay == this) {
            host.resetPending();
        }
        if (host.entries.get(key) == this) {
            host.entries.remove(key);
        }
        if (acceptButton != null) {
            acceptButton.setOnClickListener(null);
        }
        if (declineButton != null) {
            declineButton.setOnClickListener(null);
        }
        // Nested finally blocks close binder, timer, overlay view and thumbnail in that order,
        // each attempted even if an earlier close throws.
        try {
            if (binder != null) binder.close();
        } finally {
            try {
                if (timer != null) timer.close();
            } finally {
                try {
                    if (overlayView != null) overlayView.close();
                } finally {
                    try {
                        if (thumbnail != null) thumbnail.close();
                    } finally {
                        // The shared step counter goes only after the last entry closes; the field
                        // is cleared before close, so a throwing close leaves no stale reference.
                        if (host.entries.isEmpty()) {
                            StepCounter resource = host.stepCounter;
                            if (resource != null) {
                                host.stepCounter = null;
                                resource.close();
                            }
                        }
                    }
                }
            }
        }
    }

    public boolean isShowing() {
        return !closed && !host.closed && host.entries.get(key) == this && host.owner.isActiveService(host.owner.service);
    }

    public void scheduleStandby(boolean force) {
        if (!isShowing() || timer == null) {
            return;
        }
        CurrentWeather state = host.currentWeather;
        if (state != null) {
            timer.onWeather(state);
            long age = System.currentTimeMillis() - host.currentWeather.fetchedAt;
            // Cached weather under five minutes old skips a refresh unless forced; a fetch 120,000
            // ms ago returns here, while a negative age from a clock moved back counts as stale.
            if (!force && age >= 0L && age < 300_000L) {
                return;
            }
        }
        // At most one refresh is queued at a time, and none while an unreleased overlay session
        // exists.
        if (standbyRunnable != null) {
            return;
        }
        OverlaySession session = host.overlaySession;
        if (session != null && !session.released.get()) {
            return;
        }
        standbyRunnable = new TaskRunnable2(this, 8);
        // Forced refreshes run on the next handler turn, others after 1,000 ms; a rejected post
        // throws.
        if (!host.handler.postDelayed(standbyRunnable, force ? 0L : 1_000L)) {
            throw new IllegalStateException("Standby weather post rejected");
        }
    }

}
