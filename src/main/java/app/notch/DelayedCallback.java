package app.notch;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * A panel reveal queued for a tracked scroller (see DelayedCallbacks). When task runs, the reveal
 * is no longer pending; onReady runs if the scroller is still attached and still registered with
 * the same entry, otherwise onSkipped does.
 */
public final class DelayedCallback {
    public final WeakReference<View> viewRef;
    public final ViewRef state;
    public final Runnable onReady;
    public final Runnable onSkipped;
    public final Runnable task = new Runnable() {
        @Override
        public void run() {
            fire();
        }
    };

    public DelayedCallback(View target, ViewRef state, Runnable onReady, Runnable onSkipped) {
        this.viewRef = new WeakReference<>(target);
        this.state = state;
        this.onReady = onReady;
        this.onSkipped = onSkipped;
    }

    public void fire() {
        View target = viewRef.get();
        if (target != null && DelayedCallbacks.pending.get(target) == this) {
            DelayedCallbacks.pending.remove(target);
        }
        boolean ready;
        synchronized (NotchViewRegistry.scrollers) {
            ready = target != null && state.detached && NotchViewRegistry.scrollers.get(target) == state;
            state.detached = false;
        }
        if (ready && target.isAttachedToWindow()) {
            onReady.run();
        } else {
            onSkipped.run();
        }
    }
}
