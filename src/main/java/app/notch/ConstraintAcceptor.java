/*
 * Consumer that takes a vertical padding value and turns it into a layout runnable posted on the
 * container's message queue. The other layout inputs (padding, margins, views, height bounds,
 * gravity) are captured at construction and passed through unchanged. The incoming value fills the
 * slot between marginTop and marginRight. The pending load records the container as its anchor and
 * holds the posted dispatcher, and is then finished without error.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.motion.widget.MotionLayout;

import java.util.function.Consumer;

/** Posts a layout runnable to the container when a value arrives. */
public final class ConstraintAcceptor implements Consumer {
    public final AnimationBuilder layoutHelper;
    public final NotificationLoad pending;
    public final RelativeLayout container;
    public final AccessibilityService service;
    public final int paddingLeft;
    public final int paddingTop;
    public final int paddingRight;
    public final int paddingBottom;
    public final int marginLeft;
    public final MotionLayout motionLayout;
    public final View anchorView;
    public final TextView titleView;
    public final RelativeLayout contentContainer;
    public final int marginTop;
    public final int marginRight;
    public final int marginBottom;
    public final int minHeight;
    public final int maxHeight;
    public final Integer gravity;

    public ConstraintAcceptor(
            AnimationBuilder layoutHelper,
            NotificationLoad pending,
            RelativeLayout container,
            AccessibilityService service,
            int paddingLeft,
            int paddingTop,
            int paddingRight,
            int paddingBottom,
            int marginLeft,
            MotionLayout motionLayout,
            View anchorView,
            TextView titleView,
            RelativeLayout contentContainer,
            int marginTop,
            int marginRight,
            int marginBottom,
            int minHeight,
            int maxHeight,
            Integer gravity) {
        this.layoutHelper = layoutHelper;
        this.pending = pending;
        this.container = container;
        this.service = service;
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
        this.paddingRight = paddingRight;
        this.paddingBottom = paddingBottom;
        this.marginLeft = marginLeft;
        this.motionLayout = motionLayout;
        this.anchorView = anchorView;
        this.titleView = titleView;
        this.contentContainer = contentContainer;
        this.marginTop = marginTop;
        this.marginRight = marginRight;
        this.marginBottom = marginBottom;
        this.minHeight = minHeight;
        this.maxHeight = maxHeight;
        this.gravity = gravity;
    }

    @Override
    public final void accept(Object obj) {
        // The argument must be an Integer or null; any other type fails here with
        // ClassCastException before anything is posted.
        Integer verticalPadding = (Integer) obj;
        AnimationBuilder helper = this.layoutHelper;
        // The runnable is only built here, not run; it runs later from the container's queue,
        // wrapped in a TaskDispatcher.
        NotifLayoutRunnable layoutRunnable = new NotifLayoutRunnable(
                helper,
                this.service,
                this.paddingLeft,
                this.paddingTop,
                this.paddingRight,
                this.paddingBottom,
                this.marginLeft,
                this.motionLayout,
                this.anchorView,
                this.titleView,
                this.contentContainer,
                this.container,
                this.marginTop,
                verticalPadding,
                this.marginRight,
                this.marginBottom,
                this.minHeight,
                this.maxHeight,
                this.gravity);
        NotificationLoad pending = this.pending;
        // The anchor and pendingCheck are set before posting, so the pending load refers to the
        // container and to the exact dispatcher that was queued.
        pending.anchorView = this.container;
        // View.post returns false when the message cannot be queued; that case throws instead of
        // dropping the layout, and finishWithError below is then not reached.
        if (!this.container.post(
                pending.pendingCheck = new TaskDispatcher(pending, 29, layoutRunnable))) {
            throw new IllegalStateException("Native View rejected constraints post");
        }
        // Completion is signalled once the runnable is queued, not after it has run.
        pending.finishWithError(null);
    }
}
