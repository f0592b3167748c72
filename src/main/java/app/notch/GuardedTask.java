package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.view.ViewTreeObserver;

import java.util.concurrent.atomic.AtomicLongArray;

/**
 * A request tied to the owner's generation and the settings sequence read at creation. It adds
 * itself to the owner's pending list, and cancel() or fail() removes it.
 */
public final class GuardedTask implements Cancelable {
    public final ChargingNotchController owner;
    public final long generation;
    public final long snapshotId;
    public final ResultCallback12 callback;
    public final boolean requiresProof;
    public long attemptCount;
    public boolean finished;
    public Cancelable delegate;
    public ViewTreeObserver.OnPreDrawListener preDrawListener;
    public Runnable timeoutRunnable;

    public GuardedTask(ChargingNotchController owner, ResultCallback12 callback, boolean requiresProof) {
        this.owner = owner;
        generation = owner.generation;
        AtomicLongArray flags = SettingsHelper.counters;
        this.snapshotId = EditorCommit.COMMIT_COUNTER.get();
        this.callback = callback;
        this.requiresProof = requiresProof;
        owner.pendingRequests.add(this);
    }

    /**
     * The task becomes stale once it has finished, once the owner cannot show, or once the owner's
     * generation has changed since creation.
     */
    public boolean isCurrent() {
        return !finished && owner.canShow() && generation == owner.generation;
    }

    public boolean isProofValid() {
        ChargingNotchController owner = this.owner;
        AccessibilityService service = owner.host.service;
        long snapshotId = this.snapshotId;
        // the snapshot must be even and still match the current sequence
        if ((1L & snapshotId) == 0L) {
            AtomicLongArray flags = SettingsHelper.counters;
            if (snapshotId == EditorCommit.COMMIT_COUNTER.get() && SettingsHelper.checkFeature(owner.host.service, 1)) {
                return true;
            }
        }
        return false;
    }

    public void runGuarded(Runnable callback) {
        // A stale task is cancelled without calling the callback.
        if (!isCurrent()) {
            cancel();
            return;
        }
        try {
            // A failed proof check reports to the callback with a null error. Exceptions thrown by
            // the callback are reported through fail() instead of propagating.
            if (requiresProof && !isProofValid()) {
                owner.state = "denied-charging-proof";
                fail(null);
                return;
            }
            callback.run();
        } catch (Exception e) {
            fail(e);
        }
    }

    public void fail(Exception error) {
        // The finished flag makes fail() and cancel() run only once between them.
        if (this.finished) return;
        this.finished = true;
        this.attemptCount++;
        this.owner.pendingRequests.remove((Object) this);
        removeListeners();
        Cancelable taskToCancel = this.delegate;
        this.delegate = null;
        // The delegate is cancelled only when there is an error. A denied proof just drops the
        // delegate.
        if (error != null && taskToCancel != null) {
            taskToCancel.cancel();
        }
        // The state is not overwritten when it already starts with "fallback-cleaned:".
        if (error != null && !owner.state.startsWith("fallback-cleaned:")) {
            owner.state = "failed:" + error.getMessage();
        }
        callback.onResult(null, error);
    }

    @Override
    public void cancel() {
        // Unlike fail(), cancel() never calls the callback.
        ChargingNotchController.assertMainThread();
        if (!finished) {
            finished = true;
            attemptCount++;
            owner.pendingRequests.remove(this);
            removeListeners();
            if (delegate != null) {
                delegate.cancel();
                delegate = null;
            }
        }
    }

    public void removeListeners() {
        if (timeoutRunnable != null) {
            owner.handler.removeCallbacks(timeoutRunnable);
            timeoutRunnable = null;
        }
        if (preDrawListener != null) {
            // The listener may be registered on either view tree, so it is removed from both. The
            // isAlive check is needed because removing from a dead ViewTreeObserver throws.
            if (owner.root.getViewTreeObserver().isAlive()) {
                owner.root.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
            }
            if (owner.host.views.expandedContainer.getViewTreeObserver().isAlive()) {
                owner.host.views.expandedContainer.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
            }
            preDrawListener = null;
        }
    }
}
