/*
 * Checks that a pending music tap is still valid before its result is reported. The constructor
 * takes a snapshot of the music scene, the scroller's page, priority and function, and the commit
 * counter, and isStillValid compares live state against that snapshot. startTap checks validity,
 * posts a delayed check on the host's main handler, then either completes at once when the
 * accessibility flag is set or goes on to scheduleValidityCheck. The validator stays valid only
 * while the host's pendingAction points to it, and release clears that slot. cancel and complete
 * report to resultCallback at most once, guarded by completed and released.
 */
package app.notch;

import android.os.SystemClock;
import android.view.View;

import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;

import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicLongArray;
import java.util.function.BooleanSupplier;

public final class MusicTapValidator implements Cancelable {
    public final MusicInputSession host;
    public final GestureSnapshot callback;
    public final ResultCallback12 resultCallback;
    public final MusicScene musicState;
    public final BooleanSupplier visibleCheck;
    public final DynamicNotchScroller scroller;
    public final FlexibleRelativeLayout pageView;
    public final IslandType dynamicFunction;
    public final View anchorView;
    public final int dynamicPriority;
    /**
     * Commit counter sampled at construction. Validity needs it unchanged and, unless pinned,
     * even.
     */
    public final long startId;
    /**
     * Set to eight seconds after construction on the elapsed-realtime clock. For example, a
     * validator built at 10_000 gets 18_000, and unpinned checks fail from that instant on.
     */
    public final long deadline;
    public final DispatchRunnable2 validityCheck;
    /**
     * Handle from SettingsHelper.request; release cancels it and clears it.
     */
    public TimedRequest cancelHandle;
    public boolean started;
    public boolean resultSent;
    public boolean completed;
    /**
     * When set, the deadline and even-counter tests are skipped, and the last test uses callback
     * instead of visibility.
     */
    public boolean pinned;
    public boolean released;
    public boolean cancelRequested;
    public CancellableTimeoutAction frame;

    static final int RETRY_DELAY_MS = 100;
    static final long MAX_VALIDATION_MS = 8_000L;

    public MusicTapValidator(MusicInputSession host, GestureSnapshot callback, View anchorView, BooleanSupplier visibleCheck, ResultCallback12 resultCallback) {
        this.host = host;
        NativeScene authority = (NativeScene) host.authority;
        this.musicState = authority.musicScene;
        this.scroller = authority.views.smallScroller;
        this.pageView = this.scroller.getCurrentPageView();
        this.dynamicPriority = this.scroller.getCurrentDynamicPriority();
        this.dynamicFunction = this.scroller.getCurrentDynamicFunction();
        // reading the field initialises LicenseGate before the counter is sampled
        AtomicLongArray commitSlots = SettingsHelper.counters;
        this.startId = EditorCommit.COMMIT_COUNTER.get();
        this.deadline = SystemClock.elapsedRealtime() + MAX_VALIDATION_MS;
        this.validityCheck = new DispatchRunnable2(this, 15);
        this.callback = callback;
        this.anchorView = Objects.requireNonNull(anchorView);
        this.visibleCheck = visibleCheck;
        this.resultCallback = resultCallback;
    }

    public boolean isStillValid() {
        if (!released && !host.closed && host.pendingAction == this) {
            // Example: with startId 4 and deadline 18_000, a check at 17_999 passes. A startId of
            // 5, or a check at 18_000, fails unless pinned.
            boolean stable = pinned || ((startId & 1L) == 0L
                    && SystemClock.elapsedRealtime() < deadline);
            if (stable) {
                var context = host.authority;
                if (context.isActiveService(context.service) && context.config.isResidentServiceInstalled()) {
                    var state = musicState;
                    // Any change since construction to the scene, its source, the commit counter,
                    // the scroller or its current page makes the tap stale.
                    if (state != null && state == context.musicScene && state.isActive() && state.source != null && EditorCommit.COMMIT_COUNTER.get() == startId
                            && context.views.smallScroller == scroller
                            && scroller.getCurrentPageView() == pageView
                            && scroller.getCurrentDynamicPriority() == dynamicPriority
                            && scroller.getCurrentDynamicFunction() == dynamicFunction
                            && anchorView.isAttachedToWindow()) {
                        // A pinned tap only needs a null or attached callback. Other taps need the
                        // caller's visibility check, a shown anchor and an alpha above 0.01.
                        return pinned ? (callback == null || callback.isAttachedAndValid())
                            : (visibleCheck.getAsBoolean() && anchorView.isShown()
                            && anchorView.getAlpha() > 0.01f);
                    }
                }
            }
        }
        return false;
    }

    public void release() {
        if (released) return;
        released = true;
        // Clears the host slot only if it still holds this validator, so a newer one is not
        // removed.
        if (host.pendingAction == this) host.pendingAction = null;
        host.mainHandler.removeCallbacks(validityCheck);
        TimedRequest h = cancelHandle;
        // The field is cleared before cancel is called, so a nested release sees no handle to
        // cancel twice.
        cancelHandle = null;
        if (h != null) h.cancel();
        frame = null;
    }

    public void scheduleValidityCheck() {
        if (!isStillValid()) {
            cancel();
            return;
        }
        // The timeout is the time left until the deadline, measured just after the validity test
        // above.
        cancelHandle = SettingsHelper.request(
            host.authority.service,
            new ConfigStateCallback(this),
            new ConfigStateCallback(this),
            deadline - SystemClock.elapsedRealtime());
    }

    public void startTap() {
        try {
            if (!isStillValid()) {
                cancel();
                return;
            }
            // postDelayed returns false when the looper is exiting. That is treated as a failure,
            // and the catch below then cancels the tap.
            if (!host.mainHandler.postDelayed(validityCheck, RETRY_DELAY_MS)) {
                throw new IllegalStateException("Music tap validity post rejected");
            }
            if (host.authority.hasAccessibilityFlag()) {
                // With the accessibility flag, the scene's enabled state is reported at once and
                // no settings request is made.
                complete(musicState.isEnabled());
                return;
            }
            started = true;
            scheduleValidityCheck();
        } catch (RuntimeException error) {
            cancel();
            throw error;
        }
    }

    @Override
    public void cancel() {
        MusicInputSession.requireMainThread();
        if (released) {
            return;
        }
        CancellableTimeoutAction callback = frame;
        frame = null;
        // completed is set and release runs before the frame is cancelled. A re-entrant cancel or
        // complete from that frame therefore returns early.
        boolean alreadyCompleted = completed;
        completed = true;
        release();
        ResultCallback12 c = resultCallback;
        try {
            if (callback != null) callback.cancel();
        } finally {
            // The cancellation result is still delivered if cancelling the frame throws; that
            // exception then propagates.
            if (!alreadyCompleted) c.onResult(null, new CancellationException("Music tap frame retired"));
        }
    }

    public void complete(boolean dispatched) {
        if (completed || released) return;
        resultSent = dispatched;
        completed = true;
        // A true result keeps the validator registered with its posted check in place; only a
        // false result releases it.
        if (!dispatched) release();
        resultCallback.onResult(dispatched, null);
    }
}
