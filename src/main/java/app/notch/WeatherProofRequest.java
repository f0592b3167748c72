/*
 * One cancelable weather-proof attempt bound to a WeatherProofHost. The constructor snapshots the
 * island's weather card, the small scroller with its current page, priority and function, two
 * counters, and a deadline 8000 ms ahead; isValid later requires all of them to be unchanged.
 * schedule starts a SettingsHelper request for the remaining time. The attempt ends through
 * complete or cancel, each reporting to the ResultCallback12. release detaches it from the host
 * and stops the timeout task and the pending request.
 */
package app.notch;

import android.os.Handler;
import android.os.SystemClock;

import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicLongArray;

public final class WeatherProofRequest implements Cancelable {

    public final WeatherProofHost holder;

    public final ExpandedWeatherOwner owner;

    public final DynamicNotchScroller scroller;

    public final FlexibleRelativeLayout pageView;

    public final int priority;

    public final IslandType function;

    public final GestureSnapshot callback;

    public final ResultCallback12 deferred;

    public final long clock;

    public final long startClock;

    public final long deadline;

    public final TaskRunnable2 timeoutTask;

    public TimedRequest pending;

    public CancellableTimeoutAction cancelToken;

    /** Presents this frame's return content in its page view. */
    public final AsyncTask renderer;

    public boolean expired;

    public boolean finished;

    public boolean started;

    public boolean retained;

    public boolean completed;

    public boolean retired;

    public WeatherProofRequest(WeatherProofHost animationBuilder,
            GestureSnapshot gestureSnapshot, ResultCallback12 callCallback) {
        DynamicNotchScroller notchScroller;
        this.holder = animationBuilder;
        IslandContext island = (IslandContext) animationBuilder.context;
        this.owner = island.weatherCard;
        notchScroller = island.views.smallScroller;
        this.scroller = notchScroller;
        this.pageView = notchScroller.getCurrentPageView();
        this.priority = notchScroller.getCurrentDynamicPriority();
        this.function = notchScroller.getCurrentDynamicFunction();
        this.renderer = new AsyncTask(island, this.owner, this.pageView);
        AtomicLongArray atomicLongArray = SettingsHelper.counters;
        this.clock = EditorCommit.COMMIT_COUNTER.get();
        this.startClock = SettingsHelper.counters.get(0);
        // elapsedRealtime keeps counting during sleep and ignores wall-clock changes, so the 8 s
        // limit holds across both.
        this.deadline = SystemClock.elapsedRealtime() + 8000L;
        this.timeoutTask = new TaskRunnable2(this, 13);
        this.callback = gestureSnapshot;
        this.deferred = callCallback;
    }

    public final void schedule() {
        // An invalid request is cancelled at once, which reports a CancellationException to the
        // callback unless it already finished.
        if (!isValid()) {
            cancel();
        } else {
            // The timeout passed is whatever is left of the 8000 ms window, e.g. 3000 ms if
            // scheduled 5 s after construction.
            this.pending = SettingsHelper.request(
                    ((IslandContext) this.holder.context).service,
                    new StateListener(this),
                    new StateListener(this),
                    this.deadline - SystemClock.elapsedRealtime());
        }
    }

    public final boolean isValid() {
        if (this.retired) {
            return false;
        }
        WeatherProofHost holder = this.holder;
        if (holder.closed || holder.weatherFrame != this) {
            return false;
        }
        // Unless the request is retained, an odd clock snapshot or a passed deadline ends
        // validity: a clock of 6 passes this test and 7 fails it.
        if (!this.retained && ((1L & this.clock) != 0L || SystemClock.elapsedRealtime() >= this.deadline)) {
            return false;
        }
        IslandContext owner = (IslandContext) holder.context;
        // Every snapshot must still match the live state; a retained request checks
        // callback.isAttachedAndValid instead of isActiveTarget.
        return owner.isActiveService(owner.service) && owner.config.isNotchReady()
                && this.owner != null && owner.weatherCard == this.owner && this.owner.isActive()
                && this.clock == EditorCommit.COMMIT_COUNTER.get()
                && this.startClock == SettingsHelper.counters.get(0)
                && this.scroller == owner.views.smallScroller && pageView == scroller.getCurrentPageView()
                && this.priority == scroller.getCurrentDynamicPriority()
                && this.function == scroller.getCurrentDynamicFunction()
                && callback.view.isAttachedToWindow()
                && (this.retained ? callback.isAttachedAndValid() : callback.isActiveTarget());
    }

    public final void release() {
        // retired makes release idempotent; after it, isValid returns false and cancel returns at
        // once.
        if (this.retired) {
            return;
        }
        this.retired = true;
        WeatherProofHost builder = this.holder;
        // The host's frame is cleared only if it still points here, so a newer frame is not
        // detached.
        if (builder.weatherFrame == this) {
            builder.weatherFrame = null;
        }
        ((Handler) builder.handler).removeCallbacks(this.timeoutTask);
        TimedRequest task = this.pending;
        this.pending = null;
        if (task != null) {
            task.cancel();
        }
        this.cancelToken = null;
    }

    @Override
    public final void cancel() {
        WeatherProofHost.requireMain();
        if (this.retired) {
            return;
        }
        // cancelToken is read before release, which nulls it; otherwise the token would never be
        // cancelled.
        CancellableTimeoutAction action = this.cancelToken;
        this.cancelToken = null;
        boolean alreadyFinished = this.finished;
        this.finished = true;
        release();
        ResultCallback12 callback = this.deferred;
        if (action != null) {
            try {
                action.cancel();
            } catch (Throwable throwable) {
                // The callback still hears of the cancellation when the token's cancel throws, and
                // the throwable is then rethrown.
                if (!alreadyFinished) {
                    callback.onResult(null, new CancellationException("Weather proof retired"));
                }
                throw throwable;
            }
        }
        if (!alreadyFinished) {
            callback.onResult(null, new CancellationException("Weather proof retired"));
        }
    }

    public final void complete(boolean proofAccepted) {
        // A late complete after cancel or after an earlier complete is ignored, so the callback is
        // called at most once.
        if (this.finished || this.retired) {
            return;
        }
        this.started = proofAccepted;
        this.finished = true;
        // An accepted proof leaves the request registered with the host; a rejected one releases
        // it at once.
        if (!proofAccepted) {
            release();
        }
        this.deferred.onResult(Boolean.valueOf(proofAccepted), null);
    }
}
