/*
 * Turns a constraint decision into a posted layout task for a notch view. accept() takes the
 * Boolean flag, measures where the anchor sits relative to the target, and builds a
 * NotchLayoutTask from that offset plus every captured size, padding, margin and animation value.
 * It then records the anchor and a kind-29 TaskDispatcher on the controller, posts that dispatcher
 * to the anchor view's queue, and signals the controller's completion without error.
 */
package app.notch;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.constraintlayout.motion.widget.MotionLayout;

import com.telrevia.cook.R;

import java.util.function.Consumer;

public final class LayoutConstraintConsumer implements Consumer<Object> {
    /**
     * Nearly every field is forwarded unchanged to NotchLayoutTask; anchorView, targetView,
     * layoutId, stage and controller also decide how the offset is found and where the task is
     * posted.
     */
    public final AnimationBuilder presenter;
    public final RelativeLayout anchorView;
    public final RelativeLayout targetView;
    public final int layoutId;
    public final int stage;
    public final NotificationLoad controller;
    public final Context context;
    public final int widthOffset;
    public final int heightOffset;
    public final int startX;
    public final int startY;
    public final int endX;
    public final Integer endY;
    public final int paddingLeft;
    public final int paddingTop;
    public final int paddingRight;
    public final int paddingBottom;
    public final int marginLeft;
    public final int marginTop;
    public final int marginRight;
    public final int marginBottom;
    public final int cornerRadius;
    public final int iconSize;
    public final int iconMargin;
    public final int textSize;
    public final boolean animated;
    public final int durationMs;
    public final View overlayView;
    public final MotionLayout motionLayout;
    public final boolean hasMotion;
    public final int minWidth;
    public final int minHeight;
    public final Integer maxWidth;
    public final Integer maxHeight;
    public final boolean fullScreen;
    public final int offsetX;
    public final int offsetY;

    public LayoutConstraintConsumer(AnimationBuilder presenter, RelativeLayout anchorView, RelativeLayout targetView, int layoutId, int stage, NotificationLoad controller, Context context, int widthOffset, int heightOffset, int startX, int startY,
            int endX, Integer endY, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom, int marginLeft, int marginTop, int marginRight, int marginBottom, int cornerRadius, int iconSize, int iconMargin, int textSize,
            boolean animated, int durationMs, View overlayView, MotionLayout motionLayout, boolean hasMotion, int minWidth, int minHeight, Integer maxWidth,
            Integer maxHeight, boolean fullScreen, int offsetX, int offsetY) {
        this.presenter = presenter;
        this.anchorView = anchorView;
        this.targetView = targetView;
        this.layoutId = layoutId;
        this.stage = stage;
        this.controller = controller;
        this.context = context;
        this.widthOffset = widthOffset;
        this.heightOffset = heightOffset;
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
        this.paddingRight = paddingRight;
        this.paddingBottom = paddingBottom;
        this.marginLeft = marginLeft;
        this.marginTop = marginTop;
        this.marginRight = marginRight;
        this.marginBottom = marginBottom;
        this.cornerRadius = cornerRadius;
        this.iconSize = iconSize;
        this.iconMargin = iconMargin;
        this.textSize = textSize;
        this.animated = animated;
        this.durationMs = durationMs;
        this.overlayView = overlayView;
        this.motionLayout = motionLayout;
        this.hasMotion = hasMotion;
        this.minWidth = minWidth;
        this.minHeight = minHeight;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.fullScreen = fullScreen;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    @Override
    public final void accept(Object value) {
        // The value must be a Boolean or the cast throws; it is passed on as the task's
        // constrained flag and may be null.
        Boolean constrained = (Boolean) value;
        AnimationBuilder owner = this.presenter;
        owner.getClass();
        int[] anchorLocation = new int[2];
        int[] targetLocation = new int[2];
        // Both positions are in screen coordinates, so their difference does not depend on either
        // view's parent.
        anchorView.getLocationOnScreen(anchorLocation);
        targetView.getLocationOnScreen(targetLocation);
        boolean singleLayout = layoutId == R.id.layoutSingleNotif || layoutId == R.id.layoutNotif;
        // Single-notification layouts, stage 2 and the weather layout take x and y from the
        // presenter's controller; every other case falls back to the screen-x difference with no
        // y.
        float[] anchoredPosition = (singleLayout || stage == 2 || layoutId == R.id.layoutWeather)
                ? owner.controller.getLayoutOffset(anchorView, targetView)
                : null;
        // Example: an anchor at screen x 540 and a target at 300 give x = 240, and y stays null.
        float x = anchoredPosition == null ? (float) (anchorLocation[0] - targetLocation[0]) : anchoredPosition[0];
        Float y = anchoredPosition == null ? null : anchoredPosition[1];
        NotchLayoutTask task = new NotchLayoutTask(this.presenter,
                this.context, this.targetView, this.widthOffset, this.heightOffset,
                this.startX, this.startY, this.endX, this.endY,
                this.paddingLeft, this.paddingTop, this.paddingRight, this.paddingBottom,
                this.marginLeft, this.marginTop, this.marginRight, this.marginBottom,
                this.cornerRadius, this.iconSize, this.iconMargin,
                this.textSize, this.animated, x, y, this.durationMs,
                this.overlayView, this.motionLayout, this.stage,
                this.hasMotion, this.anchorView, this.minWidth,
                this.minHeight, this.maxWidth, this.maxHeight,
                this.fullScreen, constrained, this.offsetX, this.offsetY, this.layoutId);
        // Despite the local name this is the anchor view; the task is posted to its queue and
        // recorded as the controller's anchor.
        View targetView = this.anchorView;
        NotificationLoad controller = this.controller;
        controller.anchorView = targetView;
        // The dispatcher is stored as pendingCheck before posting, so the controller holds it as
        // soon as it is queued.
        TaskDispatcher residual = controller.pendingCheck = new TaskDispatcher(controller, 29, task);
        // View.post returns false when the message cannot be queued; this throws then, after both
        // controller fields have been assigned.
        if (!targetView.post(residual)) {
            throw new IllegalStateException("Native View rejected constraints post");
        }
        // The posted task runs later from the view's message queue, so the controller is signalled
        // finished before the layout task itself executes.
        controller.finishWithError(null);
    }
}
