/*
 * Lets the user drag an AppBarLayout header with a finger and fling it on release, on top of
 * CoordinatorBehavior. onInterceptTouchEvent decides on ACTION_DOWN whether a drag may start. The
 * touch must land inside the header and, when a nested scrolling child is known, that child must
 * be shown and unable to scroll further up. It then claims the gesture once a move passes the
 * touch slop. onTouchEvent passes each move's new offset to setHeaderTopBottomOffset and, on
 * ACTION_UP, starts an OverScroller fling that a posted runnable carries on. Both methods share
 * the drag flag, followed pointer, last Y and velocity tracker, which is recycled when
 * onTouchEvent sees ACTION_UP or ACTION_CANCEL. Subclasses supply the offset reading, drag limit,
 * offset setter and post-fling step.
 */
package app.notch;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

import java.lang.ref.Reference;
import java.util.WeakHashMap;

/** Behavior for dragging and flinging the header by touch. */
public abstract class AppBarScrollBehavior extends CoordinatorBehavior {

    /**
     * Scaled touch slop in pixels; -1 means it has not been read yet, and it is fetched from the
     * parent's context on the first intercepted event.
     */
    public int touchSlop = -1;
    public boolean isDragging;
    /**
     * Pointer id the drag follows; INVALID_POINTER_ID when the last down did not start a drag, and
     * switched to the remaining pointer on ACTION_POINTER_UP.
     */
    public int activePointerId;

    /**
     * Y of the followed pointer at the last handled event, the base for each move's delta.
     */
    public int lastTouchY;
    public VelocityTracker velocityTracker;
    public OverScroller scroller;
    /**
     * Runnable posted for a running fling; it is removed from the view's queue before a new fling
     * is posted.
     */
    public MultiTaskRunnable2 pendingFling;
    /** The nested scrolling child, when one is known: a drag starts only while it is at its top. */
    public Reference scrollingChildRef;

    public AppBarScrollBehavior() {
    }

    public AppBarScrollBehavior(int flags) {
        super(flags);
    }


    /**
     * Passes Integer.MIN_VALUE and Integer.MAX_VALUE as bounds, so this call itself puts no limit
     * on the requested offset.
     */
    public final void scrollChildTo(CoordinatorLayout parent, View child, int scrollTo) {
        setHeaderTopBottomOffset(parent, child, scrollTo, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    @Override
    public final boolean onInterceptTouchEvent(CoordinatorLayout parent, View child, MotionEvent ev) {
        if (touchSlop < 0) {
            touchSlop = ViewConfiguration.get(parent.getContext()).getScaledTouchSlop();
        }
        // Once dragging, a move further than the slop from the last Y claims the gesture for
        // onTouchEvent. Example: with slop 16 and last Y 100, a move to 120 is claimed and one to
        // 110 is not.
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && isDragging) {
            final int activePointerId = this.activePointerId;
            if (activePointerId == MotionEvent.INVALID_POINTER_ID) {
                // If we don't have a valid id, the touch down wasn't on us.
                return false;
            }

            final int pointerIndex = ev.findPointerIndex(activePointerId);
            if (pointerIndex == -1) {
                return false;
            }

            final int y = (int) ev.getY(pointerIndex);
            if (Math.abs(y - lastTouchY) > touchSlop) {
                lastTouchY = y;
                return true;
            }
        }

        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Reset first so that a down which does not start a drag leaves no stale pointer for
            // later moves.
            this.activePointerId = MotionEvent.INVALID_POINTER_ID;

            final int x = (int) ev.getX();
            final int y = (int) ev.getY();
            Reference scrollingChildRef = this.scrollingChildRef;
            boolean canDrag = true;
            if (scrollingChildRef != null) {
                // Only drag when the scrolling child is shown and already at its top
                View nestedScrollingChild = (View) scrollingChildRef.get();
                // A cleared reference, a hidden child or a child that can still scroll up each
                // block the drag.
                canDrag = nestedScrollingChild != null
                        && nestedScrollingChild.isShown()
                        && !nestedScrollingChild.canScrollVertically(-1);
            }
            isDragging = canDrag && parent.isPointInChildBounds(child, x, y);

            if (isDragging) {
                lastTouchY = y;
                activePointerId = ev.getPointerId(0);
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                }
                // A down during a running fling stops it and claims the gesture at once, so the
                // header stays where the finger caught it.
                if (scroller != null && !scroller.isFinished()) {
                    scroller.abortAnimation();
                    return true;
                }
            }
        }

        // Every intercepted event is fed to an existing tracker, including the down that created
        // it.
        if (velocityTracker != null) {
            velocityTracker.addMovement(ev);
        }

        return false;
    }

    @Override
    public final boolean onTouchEvent(CoordinatorLayout parent, View child, MotionEvent ev) {
        boolean handled = false;

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                // Velocity is measured in pixels per second for the followed pointer.
                final VelocityTracker velocityTracker = this.velocityTracker;
                if (velocityTracker != null) {
                    velocityTracker.addMovement(ev);
                    velocityTracker.computeCurrentVelocity(1000);
                    float yvel = velocityTracker.getYVelocity(activePointerId);
                    final AppBarLayout appBar = (AppBarLayout) child;
                    // Fling range runs from minus the total scroll range up to 0; for example, a
                    // range of 200 allows offsets from -200 to 0.
                    int minOffset = -appBar.getTotalScrollRange();
                    if (pendingFling != null) {
                        child.removeCallbacks(pendingFling);
                        pendingFling = null;
                    }
                    if (scroller == null) {
                        scroller = new OverScroller(child.getContext());
                    }
                    // Flings along Y only, from the current offset, with the rounded velocity and
                    // no overscroll distance.
                    scroller.fling(
                            0,
                            getTopAndBottomOffset(),
                            0,
                            Math.round(yvel),
                            0,
                            0,
                            minOffset,
                            0
                    );
                    // True means the fling still has distance to cover, so a MultiTaskRunnable2
                    // for this behavior, parent and child is posted for the next animation frame;
                    // otherwise onFlingFinished runs straight away.
                    if (scroller.computeScrollOffset()) {
                        pendingFling = new MultiTaskRunnable2(8, this, parent, child, false);
                        WeakHashMap viewMap = ViewTagCache.tags;
                        child.postOnAnimation(pendingFling);
                    } else {
                        onFlingFinished(parent, appBar);
                    }
                    handled = true;
                }
            // fall through
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                if (this.velocityTracker != null) {
                    this.velocityTracker.recycle();
                    this.velocityTracker = null;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                final int pointerIndex = ev.findPointerIndex(activePointerId);
                if (pointerIndex == -1) {
                    // We've lost a pointer, so ignore the rest of the gesture
                    return false;
                }

                final int y = (int) ev.getY(pointerIndex);
                // dy is positive when the finger moves up. Example: last Y 300 and now 280 give dy
                // 20, so an offset of -50 becomes -70.
                int dy = lastTouchY - y;
                lastTouchY = y;

                final AppBarLayout appBar = (AppBarLayout) child;
                // During a drag the offset is bounded between the subclass's lowest drag offset
                // and 0.
                int minOffset = getMaxDragOffset(appBar);
                setHeaderTopBottomOffset(parent, child, getTopBottomOffset() - dy, minOffset, 0);
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // The drag moves to index 1 if index 0 lifted, otherwise to index 0, and the last
                // Y is rounded to that pointer's position so the next delta is measured from it.
                int newIndex = ev.getActionIndex() == 0 ? 1 : 0;
                activePointerId = ev.getPointerId(newIndex);
                lastTouchY = (int) (ev.getY(newIndex) + 0.5f);
                break;
        }

        if (velocityTracker != null) {
            velocityTracker.addMovement(ev);
        }

        // True while dragging, or when an up found a tracker and started a fling or settle.
        return isDragging || handled;
    }

    /**
     * Current offset that each drag step adjusts.
     */
    public abstract int getTopBottomOffset();

    /** The lowest offset a drag may reach for this header. */
    public abstract int getMaxDragOffset(View header);

    /** Called once a fling has settled, so the header can snap into place. */
    public abstract void onFlingFinished(CoordinatorLayout parent, View header);

    /**
     * Receives the wanted offset together with its lower and upper bounds; the returned value is
     * not used in this class.
     */
    public abstract int setHeaderTopBottomOffset(
            CoordinatorLayout parent, View header, int newOffset, int minOffset, int maxOffset);
}
