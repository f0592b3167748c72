/*
 * Moves the collapsed capsule in a NotchPageHost MotionLayout start state to line up with
 * collapsedView, which must be the host's icon view. start posts a 2 s deadline timeoutTask on the
 * main handler and creates a ScheduledTask through NestedBitSet, tagged with an increasing
 * sequence. syncCollapsedLayout runs only once ready is set and every layout check passes. It
 * measures both views in root coordinates and shifts and resizes the start ConstraintSet by the
 * difference. canProceed gates each step on the host still being expanded with the same duration
 * and root view as at construction. cancel and fail stop both the task and the deadline.
 */
package app.notch;

import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintSet;

import com.telrevia.cook.R;

public final class CollapsedHandoff implements Cancelable {
    public ScheduledTask animator;
    public View collapsedView;
    public View rootView;
    /**
     * Incremented on each start, so every new task gets a fresh token, e.g. 1, 2, 3 across three
     * restarts.
     */
    public long sequence;
    public boolean ready;
    public boolean released;
    public boolean cancelled;
    public boolean lastMatch;
    /**
     * Set on the first start, so the 2000 ms deadline is posted once per handoff and later
     * restarts do not push it back.
     */
    public boolean deadlineScheduled;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final DispatchRunnable2 timeoutTask = new DispatchRunnable2(this, 12);
    public final NotchPageHost owner;
    /**
     * initialState and initialRoot are snapshots taken at construction; canProceed treats any
     * later change of duration or root view as the end of this handoff.
     */
    public final long initialState;
    public final View initialRoot;

    public CollapsedHandoff(NotchPageHost owner) {
        this.owner = owner;
        initialState = owner.getDuration();
        initialRoot = owner.getMotionLayout().getRootView();
    }

    public static boolean syncCollapsedLayout(CollapsedHandoff handoff) {
        // Each readiness check must pass; any failure leaves the layout untouched and returns
        // false.
        if (!handoff.canProceed() || !handoff.ready || !handoff.isLayoutStable() || !handoff.isCollapsedViewStable()) {
            return false;
        }

        RectF bounds = new RectF();
        RectF capsuleFrame = new RectF();
        if (!handoff.checkBounds(bounds, capsuleFrame)) return false;

        float verticalDelta = bounds.top - capsuleFrame.top;
        // Differences of at most 1 px in both top and height count as aligned, e.g. tops 100.4 and
        // 100.0 with equal heights return false without editing the layout.
        if (Math.abs(verticalDelta) <= 1.0f && Math.abs(bounds.height() - capsuleFrame.height()) <= 1.0f) {
            return false;
        }

        NotchPageHost owner = handoff.owner;
        ConstraintSet startState = owner.getMotionLayout().getConstraintSet(R.id.start);
        int[] location = owner.getLocation();
        // Every location id that has a view in the root layout gets the same verticalDelta added
        // to its current translation; ids without a view are skipped.
        for (int id : location) {
            View view = owner.getRootLayout().findViewById(id);
            if (view != null) {
                startState.setTranslationY(id, view.getTranslationY() + verticalDelta);
            }
        }
        int firstId = location[0];
        // location is non-empty here because checkBounds throws otherwise. Only the first id is
        // resized, with the height rounded and clamped to at least 1, e.g. 0.3 px becomes 1.
        int collapsedHeight = Math.max(1, Math.round(bounds.height()));
        startState.constrainHeight(firstId, collapsedHeight);
        // updateState followed by jumpToState applies the edited start set at once, without
        // animating. The layout requests and invalidates then make the change draw.
        owner.getMotionLayout().updateState(R.id.start, startState);
        owner.getMotionLayout().jumpToState(R.id.start);
        owner.getMotionLayout().requestLayout();
        owner.getRootLayout().requestLayout();
        owner.getMotionLayout().invalidate();
        handoff.rootView.invalidate();
        return true;
    }

    public final void startIfIdle() {
        // Starts only when no task exists yet; an existing animator is left running.
        if (canProceed() && animator == null) start(false);
    }

    public final boolean canProceed() {
        return !cancelled && !released && owner.isExpanded() && owner.getDuration() == initialState
                && owner.getMotionLayout().getRootView() == initialRoot;
    }

    @Override
    public final void cancel() {
        // Repeat calls do nothing; the first call removes the pending deadline and cancels the
        // current task.
        if (cancelled) return;
        cancelled = true;
        mainHandler.removeCallbacks(timeoutTask);
        ScheduledTask current = animator;
        if (current != null) current.cancel();
    }

    public final void fail(RuntimeException err) {
        // Only the first failure is reported; after cancel or release, errors are dropped.
        if (cancelled || released) return;
        cancel();
        owner.reportError(err);
    }

    public final boolean checkBounds(RectF collapsedBounds, RectF capsuleBounds) {
        int[] location = owner.getLocation();
        // Throws if location is empty or its first view is missing. lastMatch records whether both
        // views' bounds could be computed.
        View capsule = location.length == 0 ? null : owner.getRootLayout().findViewById(location[0]);
        if (capsule == null) {
            throw new IllegalStateException("Collapsed capsule unavailable");
        }
        boolean matches = CookUtils.computeViewBoundsInRoot(collapsedView, collapsedBounds)
                && CookUtils.computeViewBoundsInRoot(capsule, capsuleBounds);
        lastMatch = matches;
        return matches;
    }

    public final void start(boolean immediate) {
        if (!canProceed()) return;
        if (!deadlineScheduled) {
            deadlineScheduled = true;
            // Handler.postDelayed returns false when the message cannot be queued, typically when
            // the looper is quitting; that is reported as a failure.
            if (!mainHandler.postDelayed(timeoutTask, 2000L)) {
                fail(new IllegalStateException("Collapsed handoff deadline rejected"));
                return;
            }
        }

        ScheduledTask previous = animator;
        // The previous task is cancelled before the new one is created, so at most one task from
        // this handoff stays live.
        if (previous != null) previous.cancel();
        long token = ++sequence;
        ScheduledTask runnable = new ScheduledTask(new NestedBitSet(1, token, this));
        animator = runnable;
        try {
            // With immediate, the task runs now through trigger. Otherwise start is called only
            // when the task is active and not already scheduled, cancelled or finished.
            if (immediate) {
                runnable.trigger();
                return;
            }
            if (runnable.isActive() && !runnable.scheduled && !runnable.cancelled && !runnable.finished) {
                runnable.start();
            }
        } catch (RuntimeException err) {
            // A RuntimeException from trigger or start cancels the handoff and is passed to the
            // host's reportError.
            fail(err);
        }
    }

    public final boolean isCollapsedViewStable() {
        View view = collapsedView;
        // Stable means all of these hold: it is the host's current icon view, in the same window
        // root, attached, and has a positive fixed layout size that is already applied. No layout
        // may be pending on it or on the root.
        if (view == null || view != owner.getIconView() || view.getRootView() != rootView) return false;
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        return view.isAttachedToWindow()
                && layoutParams != null
                && layoutParams.width > 0
                && layoutParams.height > 0
                && view.getWidth() == layoutParams.width
                && view.getHeight() == layoutParams.height
                && !view.isLayoutRequested()
                && !rootView.isLayoutRequested();
    }

    public final boolean isLayoutStable() {
        NotchPageHost owner = this.owner;
        if (owner.getMotionLayout().getCurrentState() != R.id.start || owner.getMotionLayout().isLayoutRequested()) {
            return false;
        }
        boolean rootVisible = owner.getRootLayout().getVisibility() == View.VISIBLE;
        boolean rootNeedsLayout = owner.getRootLayout().isLayoutRequested();
        // The root layout blocks only when it is visible with a layout pending; a hidden root with
        // a pending layout still counts as stable.
        return (!rootVisible || !rootNeedsLayout) && !initialRoot.isLayoutRequested();
    }
}
