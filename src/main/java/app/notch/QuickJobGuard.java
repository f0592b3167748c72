/*
 * Guards asynchronous work for one owner and retires it when it is superseded or closed. runLatest
 * advances a generation, cancels the previous job and the contact caller's lease, and starts a new
 * presentation. It keeps the new handle only while the guard is still valid and this request is
 * still the latest. canHandle and isValid read the owner as a NativeScene, so they serve guards
 * built with the scene constructor; close takes a separate path for each kind.
 */
package app.notch;

import android.os.Handler;
import android.os.Looper;

public final class QuickJobGuard implements AutoCloseable {
    // Advanced on every request and on close so older callbacks are retired.
    public long generation;
    /**
     * Set once by close and never cleared, which makes the guard invalid for good.
     */
    public boolean closed;
    public Cancelable job;
    public final int kind;
    public final Object owner;
    public final AutoCloseable resource;
    public final AutoCloseable closeable;

    /**
     * Kind 1: the closeable is a QuickContactCaller bound to the scene and presentation, and close
     * shuts it down.
     */
    public QuickJobGuard(NativeScene scene, QuickViewController presentation) {
        this.kind = 1;
        new Handler(Looper.getMainLooper());
        this.owner = scene;
        this.resource = presentation;
        this.closeable = new QuickContactCaller(scene, 0, presentation);
    }

    /**
     * Kind 0: close only cancels the job and does not close these objects.
     */
    public QuickJobGuard(NotchFeatureHelper presentation, MultiNotifPage ui, ScopedResources resources) {
        this.kind = 0;
        this.owner = presentation;
        this.resource = ui;
        this.closeable = resources;
    }

    public static void requireMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) throw new IllegalStateException("Main thread required");
    }

    /**
     * Applies only while valid. 1, 3 and 6 always pass. 5 passes while the contact caller is
     * available. 4 needs an active standby session with a callback. 2 needs a pending session with
     * no current value. Anything else is refused.
     */
    public boolean canHandle(int interaction) {
        if (isValid()) {
            if (interaction != 1 && interaction != 3
                    && (interaction != 5 || !((QuickContactCaller) closeable).isAvailable())
                    && interaction != 6) {
                NativeScene scene = (NativeScene) owner;
                if (interaction == 4) {
                    SceneSession owned = scene.standbySession;
                    if (owned != null && owned.isOwnerActive() && owned.contentCallback != null) {
                        return true;
                    }
                }
                if (interaction != 2) {
                    return false;
                }
                SceneSession pending = scene.standbySession;
                SceneSession.checkMainThreadStandby();
                try {
                    // A missing standby session throws on this call and is refused by the catch,
                    // just like a session that already has a value.
                    if (pending.current() != null) {
                        return false;
                    }
                } catch (RuntimeException e) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public boolean isValid() {
        if (!closed) {
            NativeScene scene = (NativeScene) owner;
            if (scene.isActiveService(scene.service)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void close() {
        switch (kind) {
            case 0: {
                // Must run on the main thread. The job is cancelled, but its reference is kept.
                requireMainThread();
                if (!closed) {
                    closed = true;
                    Cancelable cancelable = job;
                    if (cancelable != null) cancelable.cancel();
                }
                break;
            }
            default: {
                if (!closed) {
                    closed = true;
                    // Advancing the generation makes any callback captured by runLatest treat
                    // itself as stale.
                    generation += 1;
                    ((QuickContactCaller) closeable).close();
                    Cancelable job = this.job;
                    this.job = null;
                    if (job != null) job.cancel();
                }
                break;
            }
        }
    }

    /** Starts a new request, cancelling the previous one, and keeps it only while it is still the latest. */
    public void runLatest(PresentationFactory opener, Runnable ready, ResultCallback12 failed) {
        // A released owner reports failure at once and starts nothing.
        if (!isValid()) {
            failed.onResult(null, new IllegalStateException("Quick owner released"));
            return;
        }
        final long captured = ++generation;
        Cancelable stale = job;
        job = null;
        if (stale != null) stale.cancel();
        QuickContactCaller builder = (QuickContactCaller) closeable;
        QuickContactCaller.cancelCurrent();
        ContactLease scheduled = builder.currentLease;
        if (scheduled != null) {
            scheduled.cancel();
        }
        // Set by the callback when it has already run synchronously.
        final boolean[] dispatched = new boolean[] { false };
        Cancelable pending = opener.createPresentation(new ResultCallback5(this, dispatched, captured, ready, failed));
        // If the callback already ran inside createPresentation, the work is finished and the
        // handle is not kept. It is kept only while still pending and still the latest request.
        if (!dispatched[0] && isValid() && captured == generation) {
            job = pending;
            return;
        }
        if (isValid() && captured == generation) {
            return;
        }
        // Reached when the guard became invalid, or when a newer request or close advanced the
        // generation while the presentation was being created.
        pending.cancel();
    }
}
