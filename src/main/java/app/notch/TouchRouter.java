/*
 * Adapts RecyclerView item touch callbacks to one of two targets. For the notification page,
 * interception decides when swiping should take over from the list, and errors are reported to the
 * host instead of propagating. For the drag helper, it follows the active pointer, resumes a
 * tracked item touched on ACTION_DOWN, and keeps intercepting while an item is selected. Up,
 * cancel or a disallow-intercept request drops the selection.
 */
package app.notch;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

// kind 0 routes touches to a MultiNotifPage, any other kind to an AutoScrollTask (the item drag helper).
public final class TouchRouter implements RecyclerView.OnItemTouchListener {

    public final Object target;
    public final int kind;

    public TouchRouter(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        if (kind == 0) {
            try {
                // Any exception clears the page's swipe flag and is reported to the host, and the
                // list keeps the event.
                return shouldInterceptTouch(rv, e);
            } catch (Exception ex) {
                MultiNotifPage self = (MultiNotifPage) target;
                self.visible = false;
                self.host.onError(ex);
                return false;
            }
        }
        AutoScrollTask helper = (AutoScrollTask) target;
        // Every event reaches the gesture detector before any action handling.
        helper.gestureHolder.detector.onTouchEvent(e);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                helper.activePointerId = e.getPointerId(0);
                helper.initialX = e.getX();
                helper.initialY = e.getY();
                if (helper.velocityTracker != null) {
                    // A tracker left from an earlier gesture is recycled before a fresh one is
                    // obtained.
                    helper.velocityTracker.recycle();
                }
                helper.velocityTracker = VelocityTracker.obtain();
                // Nothing is picked up when an item is already selected or no items are tracked.
                if (helper.holder != null || helper.items.isEmpty()) {
                    break;
                }
                View touched = helper.findChildView(e);
                TouchHolder under = null;
                // The search runs from the end, so the last matching entry in the list wins.
                for (int i = helper.items.size() - 1; i >= 0; i--) {
                    TouchHolder candidate = (TouchHolder) helper.items.get(i);
                    if (candidate.viewHolder.itemView == touched) { under = candidate; break; }
                }
                if (under == null) {
                    break;
                }
                // Subtracting the item's current offset makes later movement relative to where the
                // item is drawn: a touch at x 300 on an item offset by 40 records initialX 260.
                helper.initialX -= under.offsetX;
                helper.initialY -= under.offsetY;
                ViewHolderBase holder = under.viewHolder;
                helper.clearHolder(holder, true);
                // onRemoved is only called when the view was actually in attachedViews.
                if (helper.attachedViews.remove(holder.itemView)) {
                    helper.listener.onRemoved(holder);
                }
                helper.beginAction(holder, under.flags);
                helper.dispatchMotion(helper.dragCallback, 0, e);
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                helper.activePointerId = -1;
                helper.beginAction(null, 0);
                break;
            default: {
                if (helper.activePointerId != -1) {
                    int pointerIndex = e.findPointerIndex(helper.activePointerId);
                    if (pointerIndex >= 0) {
                        helper.processMotion(e.getActionMasked(), pointerIndex, e);
                    }
                }
                break;
            }
        }
        // The down event is added after the new tracker is obtained, so the tracker includes it.
        if (helper.velocityTracker != null) {
            helper.velocityTracker.addMovement(e);
        }
        // Interception holds exactly while a holder is selected, which sends the rest of the
        // gesture to onTouchEvent.
        return helper.holder != null;
    }

    public boolean shouldInterceptTouch(RecyclerView rv, MotionEvent e) {
        MultiNotifPage page = (MultiNotifPage) target;
        if (!page.canShow()) return false;
        // A page-change gesture takes priority and is claimed outright.
        if (page.pageChangeListener.onTouch(e)) {
            page.visible = false;
            return true;
        }
        int action = e.getAction();
        NotificationController host = page.host;
        // With swipe-to-remove off, each move resets the swipe state and nothing is intercepted.
        if (!host.isSwipeToRemoveEnabled()) {
            page.visible = false;
            if (action == MotionEvent.ACTION_MOVE) {
                host.resetSwipeState();
            }
            return false;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            page.visible = false;
            // The down event goes to the swipe handler but is not intercepted, so child views
            // still receive it.
            host.dispatchSwipeTouch(rv, e);
            return false;
        }
        if (action == MotionEvent.ACTION_MOVE) {
            AnimState state = host.host.swipeState;
            boolean canSwipe = state.canSwipe;
            boolean atEnd = state.atEnd;
            // Once the gesture is claimed, later moves are intercepted without checking again.
            if (page.visible) {
                return true;
            }
            host.dispatchSwipeTouch(rv, e);
            // canSwipe and atEnd were read before this move was dispatched. The gesture is claimed
            // when swiping is allowed and either the state is at its end or only one item remains,
            // so a single-item list claims on the first move with canSwipe set.
            if (canSwipe && (atEnd || page.adapter.getItemCount() == 1)) {
                page.visible = true;
                return true;
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            page.visible = false;
            host.dispatchSwipeTouch(rv, e);
        }
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        if (kind == 0) {
            MultiNotifPage self = (MultiNotifPage) target;
            try {
                // When the page-change listener consumes the event, swipe handling is skipped.
                if (self.canShow() && self.pageChangeListener.onTouch(e)) {
                    return;
                }
            } catch (Exception ex) {
                // On failure, the page-change listener is reset before the error goes to the host.
                self.pageChangeListener.reset();
                self.host.onError(ex);
                return;
            }
            if (self.canShow() && self.host.isSwipeToRemoveEnabled()) {
                try {
                    self.host.dispatchSwipeTouch(rv, e);
                } catch (Exception ex) {
                    self.host.onError(ex);
                }
            }
            return;
        }
        AutoScrollTask helper = (AutoScrollTask) target;
        helper.gestureHolder.detector.onTouchEvent(e);
        if (helper.velocityTracker != null) {
            helper.velocityTracker.addMovement(e);
        }
        // Without an active pointer, the helper ignores the rest of the gesture.
        if (helper.activePointerId == -1) {
            return;
        }
        int action = e.getActionMasked();
        // A negative index means the tracked pointer is not in this event; motion processing and
        // move dispatch are then skipped.
        int pointerIndex = e.findPointerIndex(helper.activePointerId);
        if (pointerIndex >= 0) {
            helper.processMotion(action, pointerIndex, e);
        }
        ViewHolderBase selected = helper.holder;
        if (selected == null) {
            return;
        }
        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                if (pointerIndex >= 0) {
                    helper.dispatchMotion(helper.dragCallback, pointerIndex, e);
                    helper.applyDrag(selected);
                    // Any queued settle run is removed and the task runs at once, so it runs once
                    // per move and queued copies do not build up.
                    helper.recyclerView.removeCallbacks(helper.settleTask);
                    helper.settleTask.run();
                    helper.recyclerView.invalidate();
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                // Cancel clears the tracker's velocities, then falls through to the same reset as
                // up.
                if (helper.velocityTracker != null) {
                    helper.velocityTracker.clear();
                }
            case MotionEvent.ACTION_UP:
                helper.beginAction(null, 0);
                helper.activePointerId = -1;
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                int lifted = e.getActionIndex();
                if (e.getPointerId(lifted) == helper.activePointerId) {
                    // When the tracked pointer lifts, tracking moves to the pointer at index 1 if
                    // the lifted one was at 0, otherwise to the pointer at index 0.
                    helper.activePointerId = e.getPointerId(lifted == 0 ? 1 : 0);
                    helper.dispatchMotion(helper.dragCallback, lifted, e);
                }
                break;
            }
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // Only the drag helper reacts; a request from a child to disallow interception drops any
        // selection.
        if (kind != 0 && disallowIntercept) {
            ((AutoScrollTask) target).beginAction(null, 0);
        }
    }
}
