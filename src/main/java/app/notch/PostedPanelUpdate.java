/*
 * Delayed step of presenting a panel. It acts only while the presenter still holds the same
 * session token and view and is finishing; otherwise it does nothing. It checks that the entry is
 * still current and prepares the view: it removes the network listener, or attaches the mirror for
 * function code 22. It then tries to schedule a one-second delayed reveal on the touch guard's
 * target view. A path that cannot schedule that reveal dismisses the presenter.
 */
package app.notch;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import cook.duo.CookDuoView;

import java.util.WeakHashMap;

/** Finishes presenting a panel if its session is still the current one. */
public final class PostedPanelUpdate implements Runnable {
    public final NotchPresenter host;
    public final int token;
    public final CookDuoView view;
    public final Object data;
    public final long timestamp;

    public PostedPanelUpdate(NotchPresenter host, int token, CookDuoView view, Object data, long timestamp) {
        this.host = host;
        this.token = token;
        this.view = view;
        this.data = data;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        // A token or view mismatch means a newer presentation replaced this one, so this run is
        // stale and leaves the presenter alone.
        if (this.token != this.host.sessionToken
                || this.host.view != this.view
                || !this.host.finishing) {
            return;
        }
        // Past the staleness check, failures dismiss instead of returning quietly, because this
        // presentation is still the current one.
        if (!this.host.canPresent()
                || !NotchPageManager.isEntryCurrent(this.host.scroller, this.data, this.timestamp)) {
            this.host.dismiss(false);
            return;
        }
        // Leaving the finishing state makes any later copy of this update return at the first
        // check.
        this.host.finishing = false;
        this.host.paused = true;
        if (this.host.scroller.getCurrentDynamicFunction() == null
                || this.host.scroller.getCurrentDynamicFunction().code != 22) {
                    NetworkStateMonitor.getInstance(this.view.getContext()).removeListener(this.view);
        } else {
            NotchController em = this.host.event;
            // Dismisses when there is no event controller; with one, it dismisses only when
            // attaching the mirror fails and no cached handle exists.
            if (em == null || !this.view.attachMirror(em.view) && this.host.cachedHandle == null) {
                this.host.dismiss(false);
                return;
            }
        }
        NotchPresenter host = this.host;
        IslandType currentFunction = host.scroller.getCurrentDynamicFunction();
        AttachResult handle = host.touchGuard;
        if (handle == null) {
            host.dismiss(false);
            return;
        }
        RefreshTask2 onReady = new RefreshTask2(host, this.token, this.view, currentFunction,
                this.data, this.timestamp);
        PanelAction onSkipped = new PanelAction(host, this.token, this.view, 1);
        View target = handle.viewReference.get();
        WeakHashMap registry = NotchViewRegistry.scrollers;
        // The registry lock covers both the check and the detached flag, so two updates cannot
        // claim the same view state at once.
        synchronized (registry) {
            if (!handle.closed && target != null) {
                ViewRef state = handle.ref;
                if (registry.get(target) == state && !state.detached
                        && !NotchState.shouldSuppress(target.getContext())) {
                    // Marked detached before scheduling; the mark is undone below if no delayed
                    // reveal gets scheduled.
                    state.detached = true;
                    Handler handler = DelayedCallbacks.handler;
                    // Only a main-thread caller with an attached view may schedule the delayed reveal
                    if (Looper.myLooper() == Looper.getMainLooper() && target.isAttachedToWindow()) {
                        WeakHashMap pending = DelayedCallbacks.pending;
                        // At most one pending callback per view; a second update falls through,
                        // undoes the detached mark and dismisses.
                        if (!pending.containsKey(target)) {
                            DelayedCallback callback = new DelayedCallback(target, state, onReady, onSkipped);
                            pending.put(target, callback);
                            // The callback, carrying onReady and onSkipped, fires after 1000 ms on
                            // the shared handler.
                            DelayedCallbacks.handler.postDelayed(callback.task, 1000L);
                            target.invalidate();
                            target.requestLayout();
                            NotchViewRegistry.invalidateView(target);
                            // Past the staleness check, this return is the only path that skips
                            // the dismiss below.
                            return;
                        }
                    }
                    handle.ref.detached = false;
                }
            }
        }
        // Dismisses only if this session is still current, since the presenter may have moved on
        // during the checks above.
        if (this.token == host.sessionToken && host.view == this.view) {
            host.dismiss(false);
        }
    }

}
