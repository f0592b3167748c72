/*
 * Runnable with two behaviours for a ForwardingListener's view, chosen by kind. Kind 0 only asks
 * the view's parent, if there is one, to stop intercepting touches. Any other kind cancels the
 * listener's pending timers. Then, when the view is enabled, not long-clickable and
 * onForwardingStarted() agrees, it blocks parent interception and sends the view a synthetic
 * ACTION_CANCEL so it drops its own touch handling. Finally it marks the listener as forwarding.
 */
package app.notch;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

public final class DeferredTouchTask implements Runnable {
    public final int kind;
    public final ForwardingListener host;

    public DeferredTouchTask(final ForwardingListener outer, final int callSite) {
        this.kind = callSite;
        this.host = outer;
    }

    @Override
    public final void run() {
        switch (kind) {
        case 0: {
            ForwardingListener listener = this.host;
            ViewParent parentViewToDisallow = listener.view.getParent();
            if (parentViewToDisallow != null) {
                parentViewToDisallow.requestDisallowInterceptTouchEvent(true);
            }
            return;
        }
        default: {
            ForwardingListener listener = this.host;
            listener.cancelPendingTimers();
            View src = listener.view;
            if (src.isEnabled() && !src.isLongClickable() && listener.onForwardingStarted()) {
                src.getParent().requestDisallowInterceptTouchEvent(true);
                long now = SystemClock.uptimeMillis();
                MotionEvent e = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0.0F, 0.0F, 0);
                src.onTouchEvent(e);
                e.recycle();
                listener.forwarding = true;
            }
        }
        }
    }
}
