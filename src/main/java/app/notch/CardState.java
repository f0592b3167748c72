package app.notch;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.motion.widget.MotionLayout;

/**
 * A notification card's motion state, in one of two uses. As the dismissal's transition listener
 * (first constructor) it reports each reached state to NotificationDismissal.onTransitionReached
 * and keeps the card's icon view. As an expander's opening host (second constructor) it names the
 * views a CancelableOpening aligns and runs the continuation when the opening ends.
 */
public final class CardState implements MotionLayout.TransitionListener, OpeningHost {
    public final NotificationDismissController controller;
    public final NotificationDismissal dismissal;
    public final ImageView smallIcon;
    public final int originalWidth;
    public final int originalHeight;
    /** The notification target's view when the listener was made. */
    public final View iconView;

    public final NotificationExpander expander;
    public final View source;
    public final View companion;
    public final int sourceId;
    public final int companionId;
    public final Runnable continuation;
    public boolean finished;

    public CardState(NotificationDismissController controller, NotificationDismissal dismissal, ImageView smallIcon,
            int originalWidth, int originalHeight, View iconView) {
        this.controller = controller;
        this.dismissal = dismissal;
        this.smallIcon = smallIcon;
        this.originalWidth = originalWidth;
        this.originalHeight = originalHeight;
        this.iconView = iconView;
        this.expander = null;
        this.source = null;
        this.companion = null;
        this.sourceId = 0;
        this.companionId = 0;
        this.continuation = null;
    }

    public CardState(NotificationExpander expander, View source, View companion, int sourceId, int companionId,
            Runnable continuation) {
        this.expander = expander;
        this.source = source;
        this.companion = companion;
        this.sourceId = sourceId;
        this.companionId = companionId;
        this.continuation = continuation;
        this.controller = null;
        this.dismissal = null;
        this.smallIcon = null;
        this.originalWidth = 0;
        this.originalHeight = 0;
        this.iconView = null;
    }

    @Override
    public final void onTransitionStarted(MotionLayout motionLayout, int startId, int endId) {
    }

    @Override
    public final void onTransitionChange(MotionLayout motionLayout, int startId, int endId, float progress) {
    }

    @Override
    public final void onTransitionCompleted(MotionLayout motionLayout, int currentId) {
        if (dismissal != null) {
            dismissal.onTransitionReached(this, motionLayout, currentId);
        }
    }

    @Override
    public final void onTransitionTrigger(MotionLayout motionLayout, int triggerId, boolean positive, float progress) {
    }

    @Override
    public final MotionLayout motionLayout() {
        return expander.motionLayout;
    }

    @Override
    public final View container() {
        return expander.popupLayout;
    }

    @Override
    public final View sourceView() {
        return source;
    }

    @Override
    public final View[] companionViews() {
        return companion == null ? new View[0] : new View[]{companion};
    }

    /** Aligned or not, the expansion goes on: the continuation hides the other views and plays the motion to its end. */
    @Override
    public final void finishOpening(boolean aligned) {
        if (finished) {
            return;
        }
        finished = true;
        if (expander.animationHandle != null && !expander.animationHandle.isActive()) {
            expander.animationHandle = null;
        }
        continuation.run();
    }
}
