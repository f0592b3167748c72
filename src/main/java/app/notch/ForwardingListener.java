/*
 * Touch listener that watches a press on a source view. Once the pointer is dragged past the
 * view's bounds plus touch slop and the subclass agrees, it redirects the rest of the gesture to a
 * popup's list view. onTouch switches between an observing mode and a forwarding mode. Forwarding
 * lasts while the list handles events and the gesture has not ended, and leaving it dismisses the
 * popup. Tap and long-press tasks are posted on down and removed on up, cancel, or dragging out.
 */
package app.notch;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.appcompat.view.menu.ShowableListMenu;

public abstract class ForwardingListener implements View.OnTouchListener, View.OnAttachStateChangeListener {
    public final float touchSlop;
    public final int tapTimeout;
    public final int longPressTimeout;
    public final View view;
    /**
     * Reused buffer for screen locations so each forwarded event does not allocate an array.
     */
    public final int[] tmpLocation = new int[2];
    public DeferredTouchTask tapRunnable;
    public DeferredTouchTask longPressRunnable;
    public boolean forwarding;
    /**
     * Pointer captured on ACTION_DOWN; its index is looked up on every move and it is passed to
     * the list view when forwarding.
     */
    public int activePointerId;

    public ForwardingListener(View src) {
        view = src;
        src.setLongClickable(true);
        src.addOnAttachStateChangeListener(this);

        touchSlop = ViewConfiguration.get(src.getContext()).getScaledTouchSlop();
        tapTimeout = ViewConfiguration.getTapTimeout();
        // Midpoint of the tap and system long-press timeouts; with 100 ms and 400 ms it would be
        // 250 ms.
        longPressTimeout = (tapTimeout + ViewConfiguration.getLongPressTimeout()) / 2;
    }

    /**
     * Returns the popup to which this listener is forwarding events.
     *
     * @return ShowableListMenu
     */
    public abstract ShowableListMenu getPopup();

    /**
     * Called when the pointer has moved outside the view and forwarding may start.
     *
     * @return true if forwarding should start, false otherwise
     */
    public abstract boolean onForwardingStarted();

    /**
     * Called when the forwarded event no longer meets the requirements; dismisses the popup if it
     * is showing.
     *
     * @return true if forwarding should stop, false otherwise
     */
    public boolean dismissPopup() {
        final ShowableListMenu popup = getPopup();
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        return true;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        final boolean wasForwarding = forwarding;
        final boolean forwarding;
        if (wasForwarding) {
            // Forwarding continues while the list handles events; otherwise dismissPopup() runs,
            // and because the base version returns true this ends forwarding, while an override
            // returning false keeps it on.
            forwarding = onTouchForwarded(event) || !dismissPopup();
        } else {
            // onForwardingStarted() is consulted only after the pointer has been dragged out of
            // the view.
            forwarding = onTouchObserved(event) && onForwardingStarted();

            if (forwarding) {
                // Make sure we cancel any ongoing source event stream.
                final long now = SystemClock.uptimeMillis();
                // A synthetic cancel makes the source view abandon its own handling of this
                // gesture before the popup takes over.
                final MotionEvent e = MotionEvent.obtain(now, now,
                        MotionEvent.ACTION_CANCEL, 0, 0, 0);
                view.onTouchEvent(e);
                e.recycle();
            }
        }

        this.forwarding = forwarding;
        // The event that ends forwarding is still reported as consumed, so the source view never
        // sees it.
        return forwarding || wasForwarding;
    }

    @Override
    public final void onViewAttachedToWindow(View v) {
    }

    @Override
    public final void onViewDetachedFromWindow(View v) {
        // Detaching ends forwarding and forgets the pointer so a later gesture starts in observing
        // mode.
        forwarding = false;
        activePointerId = MotionEvent.INVALID_POINTER_ID;
        if (tapRunnable != null) {
            view.removeCallbacks(tapRunnable);
        }
    }

    /**
     * Returns true only for a move that leaves the slop-widened bounds; a disabled view never
     * starts forwarding.
     */
    private boolean onTouchObserved(MotionEvent event) {
        final View src = view;
        if (!src.isEnabled()) {
            return false;
        }

        final int actionMasked = event.getActionMasked();
        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = event.getPointerId(0);
                if (tapRunnable == null) {
                    // Both tasks are created on the first down and reused, so each later down only
                    // reposts them.
                    tapRunnable = new DeferredTouchTask(this, 0);
                }
                src.postDelayed(tapRunnable, tapTimeout);
                if (longPressRunnable == null) {
                    longPressRunnable = new DeferredTouchTask(this, 1);
                }
                src.postDelayed(longPressRunnable, longPressTimeout);
                break;
            case MotionEvent.ACTION_MOVE:
                final int activePointerIndex = event.findPointerIndex(activePointerId);
                if (activePointerIndex >= 0) {
                    final float x = event.getX(activePointerIndex);
                    final float y = event.getY(activePointerIndex);
                    final float slop = touchSlop;
                    // Has the pointer moved outside of the view?
                    if (!(x >= -slop && y >= -slop
                            && x < src.getRight() - src.getLeft() + slop
                            && y < src.getBottom() - src.getTop() + slop)) {
                        cancelPendingTimers();
                        // Don't let the parent intercept our events.
                        src.getParent().requestDisallowInterceptTouchEvent(true);
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                cancelPendingTimers();
                break;
        }
        return false;
    }

    private boolean onTouchForwarded(MotionEvent event) {
        final View src = view;
        final ShowableListMenu popup = getPopup();
        // Returning false when the popup or its list is missing or hidden ends forwarding on this
        // event.
        if (popup == null || !popup.isShowing()) {
            return false;
        }

        // The popup's list view must be a DrawableView, since forwardEvent is called on it.
        final DrawableView dst = (DrawableView) popup.getListView();
        if (dst == null || !dst.isShown()) {
            return false;
        }

        // Convert event to destination-local coordinates.
        final MotionEvent dstEvent = MotionEvent.obtainNoHistory(event);
        final int[] location = tmpLocation;
        src.getLocationOnScreen(location);
        dstEvent.offsetLocation(location[0], location[1]);
        dst.getLocationOnScreen(location);
        dstEvent.offsetLocation(-location[0], -location[1]);
        // Forward.
        final boolean handled = dst.forwardEvent(dstEvent, activePointerId);
        dstEvent.recycle();

        final int action = event.getActionMasked();
        // UP and CANCEL are still delivered to the list, but they end forwarding afterwards.
        final boolean keepForwarding =
                action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;

        return handled && keepForwarding;
    }

    /**
     * Removes both pending tasks so neither fires after the pointer lifts, cancels or leaves the
     * view.
     */
    public final void cancelPendingTimers() {
        final DeferredTouchTask longPressRunnable = this.longPressRunnable;
        final View src = view;
        if (longPressRunnable != null) {
            src.removeCallbacks(longPressRunnable);
        }

        final DeferredTouchTask tapRunnable = this.tapRunnable;
        if (tapRunnable != null) {
            src.removeCallbacks(tapRunnable);
        }
    }
}
