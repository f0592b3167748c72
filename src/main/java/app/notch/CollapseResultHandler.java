package app.notch;

import androidx.constraintlayout.motion.widget.MotionLayout;

import java.util.function.Consumer;

/**
 * Success step of NotificationDismissal.collapse: given the session's TimedFlag (elapsed, paused),
 * rewinds the dismissal's motion layout to its start (animated only when asked and not paused),
 * then runs the completion. A dismissal that can no longer act only runs the completion.
 */
public final class CollapseResultHandler implements Consumer {
    public final NotificationDismissal owner;
    public final boolean animated;
    public final TaskDispatcher completion;
    public final int kind;

    public CollapseResultHandler(NotificationDismissal owner, boolean animated, TaskDispatcher completion, int kind) {
        this.owner = owner;
        this.animated = animated;
        this.completion = completion;
        this.kind = kind;
    }

    @Override
    public final void accept(Object value) {
        TimedFlag status = (TimedFlag) value;
        NotificationDismissal owner = this.owner;
        if (owner.canRun() && owner.isLayoutAttached() && owner.lastResetTime() <= owner.cutoffTime) {
            MotionLayout layout = owner.motionLayout;
            if (animated && !status.flag) {
                layout.transitionToStart();
            } else {
                layout.setProgress(0.0f);
            }
        }
        if (completion != null) {
            owner.runWhenActive(completion);
        }
    }
}
