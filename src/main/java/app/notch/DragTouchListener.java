package app.notch;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import androidx.constraintlayout.motion.widget.MotionLayout;

import java.util.Objects;

public final class DragTouchListener implements View.OnTouchListener, AutoCloseable {
    public boolean pressed;
    public final TimeoutSupplier state;
    public final Matrix matrix = new Matrix();
    public int pointerId;
    public boolean cancelled;
    public final RelativeLayout root;
    public final float[] point = new float[2];
    public float downX;
    public float downY;
    public final GuardedCondition condition;
    public long lastDownTime;
    public View pressedView;
    public final RelativeLayout frame;
    public final int touchSlop;
    public long downTime;
    public boolean closed;
    public final MotionLayout motionLayout;
    public final View target;
    public final DeferredStarter action;

    public DragTouchListener(RelativeLayout root, MotionLayout motionLayout, View target, RelativeLayout frame, GuardedCondition condition, TimeoutSupplier state, DeferredStarter action) {
        this.root = root;
        this.motionLayout = Objects.requireNonNull(motionLayout);
        this.target = Objects.requireNonNull(target);
        this.frame = Objects.requireNonNull(frame);
        this.condition = condition;
        this.state = state;
        this.action = action;
        touchSlop = ViewConfiguration.get(motionLayout.getContext()).getScaledTouchSlop();
        motionLayout.setOnTouchListener(this);
        root.setOnTouchListener(this);
    }

    /**
     * Requires the view to be attached, visible and non-empty, with no layout pending and measured
     * size equal to laid-out size, so the positions and matrices read from it are current.
     */
    public static boolean isLaidOut(View view) {
        return view.isAttachedToWindow()
                && view.getVisibility() == View.VISIBLE
                && view.getWidth() > 0
                && view.getHeight() > 0
                && !view.isLayoutRequested()
                && view.getMeasuredWidth() == view.getWidth()
                && view.getMeasuredHeight() == view.getHeight();
    }

    // 1 when the event is inside the frame or the target, 0 when outside both, -1 when it cannot be decided
    public final int hitTestDrag(View view, MotionEvent event) {
        View target1 = target;
        // Returns -1 unless the target is a direct child of the motion layout, and the motion
        // layout and frame are direct children of root, with all of them laid out; the coordinate
        // mapping below depends on that hierarchy.
        if (target1.getParent() != motionLayout || motionLayout.getParent() != root || frame.getParent() != root
                || !isLaidOut(target1) || !isLaidOut(frame) || root.isLayoutRequested()
                || motionLayout.isLayoutRequested()) {
            return -1;
        }
        float x = event.getX();
        float[] point1 = point;
        point1[0] = x;
        point1[1] = event.getY();
        // Touches delivered to the motion layout are in its local coordinates, so its transform
        // and offset bring them into root space; touches on root need only root's scroll added.
        if (view == motionLayout) {
            motionLayout.getMatrix().mapPoints(point1);
            point1[0] += (float) motionLayout.getLeft();
            point1[1] += (float) motionLayout.getTop();
        } else {
            point1[0] += (float) root.getScrollX();
            point1[1] += (float) root.getScrollY();
        }
        float pointX = point1[0];
        float pointY = point1[1];
        if (!Float.isFinite(pointX) || !Float.isFinite(pointY)) {
            return -1;
        }
        // The point is made relative to the frame's top-left, and hitTest then undoes the frame's
        // own transform. For example, root point (120, 40) with the frame at left 100, top 20
        // becomes (20, 20) before that inverse mapping.
        point1[0] = pointX - (float) frame.getLeft();
        point1[1] = pointY - (float) frame.getTop();
        int frameHit = hitTest(frame);
        if (frameHit == 1) {
            return 1;
        }
        // For the target, the root point is moved into motion layout space by removing its offset
        // and inverting its matrix, then shifted by the layout's scroll and the target's position.
        point1[0] = pointX - (float) motionLayout.getLeft();
        point1[1] = pointY - (float) motionLayout.getTop();
        if (!motionLayout.getMatrix().invert(matrix)) {
            return -1;
        }
        matrix.mapPoints(point1);
        point1[0] = point1[0] + (float) (motionLayout.getScrollX() - target1.getLeft());
        point1[1] = point1[1] + (float) (motionLayout.getScrollY() - target1.getTop());
        int targetHit = hitTest(target1);
        if (targetHit == 1) {
            return 1;
        }
        // The result is 0 only when both tests decided "outside"; if either test returned -1 and
        // neither hit, the result is -1.
        return targetHit != -1 && frameHit != -1 ? 0 : -1;
    }

    /**
     * Maps point, already relative to the view's position, through the inverse of the view's
     * transform and checks it against [0, width) × [0, height). It returns -1 when the transform
     * cannot be inverted or gives non-finite values. Both point and matrix are overwritten in
     * place.
     */
    public final int hitTest(View view) {
        if (!view.getMatrix().invert(matrix)) {
            return -1;
        }
        matrix.mapPoints(point);
        if (!Float.isFinite(point[0]) || !Float.isFinite(point[1])) {
            return -1;
        }
        return point[0] >= 0.0f && point[1] >= 0.0f
                && point[0] < (float) view.getWidth()
                && point[1] < (float) view.getHeight() ? 1 : 0;
    }

    @Override
    public final void close() {
        // Only the first call detaches the listener from both views; later calls return at once.
        if (closed) {
            return;
        }
        closed = true;
        cancelled = true;
        motionLayout.setOnTouchListener(null);
        root.setOnTouchListener(null);
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if ((view != motionLayout && view != root) || event == null) {
            return false;
        }
        int actionMasked = event.getActionMasked();
        if (actionMasked == MotionEvent.ACTION_DOWN) {
            // Every down resets the gesture state before any early return, so a rejected down
            // leaves pressed false and the rest of that gesture is ignored.
            pressed = false;
            cancelled = false;
            if (closed || !condition.getAsBoolean() || event.getPointerCount() != 1) {
                return false;
            }
            // A down inside the frame or target, or one that cannot be decided, starts the gesture
            // already cancelled; it is still tracked so that its events are consumed.
            cancelled = hitTestDrag(view, event) != 0;
            pressed = true;
            // The controller's pending count is recorded here and compared on every later event;
            // any change in between cancels the tap.
            lastDownTime = ((QuickViewController) state.source).pendingCount;
            pointerId = event.getPointerId(0);
            pressedView = view;
            downTime = event.getDownTime();
            downX = event.getX();
            downY = event.getY();
            return true;
        }
        if (!pressed) {
            return false;
        }
        // An event that arrives through the other view than the one that received the down cancels
        // the gesture; an up or cancel arriving there also ends the press.
        if (view != pressedView) {
            cancelled = true;
            if (actionMasked == MotionEvent.ACTION_UP || actionMasked == MotionEvent.ACTION_CANCEL) {
                pressed = false;
                return true;
            }
            return true;
        }
        if (actionMasked == MotionEvent.ACTION_CANCEL) {
            pressed = false;
            cancelled = true;
            return true;
        }
        // Closing, a false condition, a changed pending count or down time, or an extra pointer
        // going down or up all cancel the tap, but the event still goes through the checks below.
        if (closed || !condition.getAsBoolean()
                || ((QuickViewController) state.source).pendingCount != lastDownTime
                || event.getDownTime() != downTime
                || actionMasked == MotionEvent.ACTION_POINTER_DOWN
                || actionMasked == MotionEvent.ACTION_POINTER_UP) {
            cancelled = true;
        }
        // With more than one pointer, the event is consumed without further checks, and only an up
        // ends the press here.
        if (event.getPointerCount() != 1) {
            cancelled = true;
            if (actionMasked == MotionEvent.ACTION_UP) {
                pressed = false;
                return true;
            }
            return true;
        }
        if (event.getPointerId(0) != pointerId) {
            cancelled = true;
        }
        float dx = event.getX() - downX;
        float dy = event.getY() - downY;
        // The squared distance is compared with the squared slop. With a slop of 8 px, a move of
        // (5, 5) gives 50 ≤ 64 and keeps the tap, while (6, 6) gives 72 and cancels it. Drifting
        // into the frame or the target also cancels.
        if (dx * dx + dy * dy > touchSlop * touchSlop || hitTestDrag(view, event) != 0) {
            cancelled = true;
        }
        // pressed is cleared on every up, and the action runs only if the cancelled flag is still
        // clear at that point.
        if (actionMasked == MotionEvent.ACTION_UP) {
            boolean wasCancelled = cancelled;
            pressed = false;
            if (!wasCancelled) {
                action.run();
            }
        }
        return true;
    }
}
