package app.notch;

import android.graphics.RectF;
import android.os.Handler;
import android.util.Log;
import android.view.View;

/**
 * Moves the host's source view onto targetBounds in the start state of its motion layout, one
 * pre-draw pass at a time (PreDrawHandler kind 8), before the opening transition runs. It ends
 * when the source is aligned or cannot be placed, when the window detaches (ViewAttachListener
 * kind 19) or after a 2 s timeout (TaskRunnable2 kind 14). Main thread only.
 */
public final class CancelableOpening implements Cancelable {
    public final OpeningHost host;
    public final RectF targetBounds;
    public final Handler handler;
    public View anchorView;
    public PreDrawHandler preDraw;
    public ViewAttachListener detachListener;
    public TaskRunnable2 timeout;
    public boolean started;
    public boolean cancelled;

    public CancelableOpening(OpeningHost host, RectF targetBounds, Handler handler) {
        this.host = host;
        this.targetBounds = new RectF(targetBounds);
        this.handler = handler;
    }

    public final boolean isActive() {
        return started && !cancelled;
    }

    public final void start() {
        if (started || cancelled) return;
        started = true;
        anchorView = host.motionLayout().getRootView();
        preDraw = new PreDrawHandler(this, 8);
        anchorView.getViewTreeObserver().addOnPreDrawListener(preDraw);
        detachListener = new ViewAttachListener(this, 19);
        anchorView.addOnAttachStateChangeListener(detachListener);
        timeout = new TaskRunnable2(this, 14);
        if (!handler.postDelayed(timeout, 2000L)) {
            fail(new IllegalStateException("Opening timeout rejected"));
            return;
        }
        anchorView.invalidate();
    }

    /** Stops watching frames; the host hears nothing. */
    @Override
    public final void cancel() {
        if (cancelled) return;
        cancelled = true;
        if (timeout != null) handler.removeCallbacks(timeout);
        if (anchorView != null) {
            if (preDraw != null && anchorView.getViewTreeObserver().isAlive()) {
                anchorView.getViewTreeObserver().removeOnPreDrawListener(preDraw);
            }
            if (detachListener != null) anchorView.removeOnAttachStateChangeListener(detachListener);
        }
    }

    public final void cancel(Exception reason) {
        fail(reason);
    }

    /** Ends a running opening as not aligned. */
    public final void fail(Exception reason) {
        if (!isActive()) return;
        cancel();
        Log.w(IslandContext.TAG, "island opening ended early", reason);
        host.finishOpening(false);
    }
}
