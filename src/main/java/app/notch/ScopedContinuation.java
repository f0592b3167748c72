/*
 * Tracks one pending call against a SmallWeatherController. It snapshots
 * EditorCommit.COMMIT_COUNTER and counter 0 of SettingsHelper.counters at construction, and
 * isValid compares them again along with scope.isActive. fail and runSafely act only while the
 * call is valid; otherwise they cancel. Both fail and cancel are one-shot through the cancelled
 * flag. The callback hears a failure only through fail, never through cancel.
 */
package app.notch;

import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;

import java.util.Objects;

/**
 * Cancelable call bound to one SmallWeatherController. It joins the scope's pendingCalls on construction and
 * leaves it once failed or cancelled.
 */
public final class ScopedContinuation implements Cancelable {
    public final SmallWeatherController scope;
    public final long ticket;
    public final long epoch;
    public final ResultCallback12 callback;
    public Cancelable delegate;
    public ExpiryTask childTask;
    public Exception failure;
    public long generation;
    public boolean cancelled;

    public ScopedContinuation(SmallWeatherController scope, ResultCallback12 callback) {
        this.scope = scope;
        this.ticket = EditorCommit.COMMIT_COUNTER.get();
        this.epoch = SettingsHelper.counters.get(0);
        // requireNonNull runs before the add, so a null callback throws before the call joins
        // pendingCalls.
        this.callback = Objects.requireNonNull(callback);
        scope.pendingCalls.add(this);
    }

    public final boolean isValid() {
        // An odd ticket is never valid. Any change to the commit counter or counter 0 after
        // construction also invalidates the call.
        return this.scope.isActive()
                && (this.ticket & 1L) == 0L
                && this.ticket == EditorCommit.COMMIT_COUNTER.get()
                && this.epoch == SettingsHelper.counters.get(0);
    }

    public final void fail(Exception error) {
        if (this.cancelled) {
            return;
        }
        // A stale call is cancelled silently; the callback never receives this error.
        if (!this.isValid()) {
            this.cancel();
        } else {
            this.cancelled = true;
            // generation goes up once on each termination, whether by fail or cancel.
            ++this.generation;
            final SmallWeatherController owner = this.scope;
            owner.pendingCalls.remove(this);
            this.delegate = null;
            this.failure = error;
            // A CallException is reported to the scope before the callback sees it.
            if (error instanceof CallException) {
                owner.onError((CallException) error);
            }
            this.callback.onResult(null, error);
        }
    }

    public final void runSafely(Runnable action) {
        if (this.cancelled) {
            return;
        }
        if (!this.isValid()) {
            this.cancel();
        } else {
            try {
                action.run();
            } catch (Exception ex) {
                // An exception from the action goes through fail, which cancels instead if the
                // call has gone stale meanwhile.
                this.fail(ex);
            }
        }
    }

    @Override
    public final void cancel() {
        // Must run on the main thread; fail reaches this check too when it takes its stale path.
        SmallWeatherController.checkMainThread();
        if (this.cancelled) {
            return;
        }
        this.cancelled = true;
        ++this.generation;
        final SmallWeatherController owner = this.scope;
        owner.pendingCalls.remove(this);
        final Cancelable d = this.delegate;
        if (d != null) {
            d.cancel();
            this.delegate = null;
        }
        final ExpiryTask child = this.childTask;
        if (child != null) {
            child.cancelled = true;
            final SmallWeatherController childOwner = child.owner;
            childOwner.registeredListeners.remove(child);
            final DynamicNotchScroller scroller = childOwner.host.views.smallScroller;
            // The scroller's slot is cleared only if it still holds this child, so a newer pending
            // callback stays in place.
            if (scroller.pendingCallback == child) {
                scroller.pendingCallback = null;
            }
        }
    }
}
