package app.notch;

import androidx.constraintlayout.motion.widget.MotionLayout;

import java.util.ArrayList;

/**
 * The weather page's entry, prepared while the small weather card still shows: run finishes the
 * presentation on its motion layout (as the music and face pages finish, through collapse) while
 * that layout is still the host's and idle, otherwise cancels the presentation; then the steps
 * added with then() run. A cancelled entry does nothing.
 */
public final class WeatherEntryRunnable implements PendingAction {
    public final IslandPresentation presentation;
    public final Object action;
    public final MotionLayout motionLayout;
    public final int targetProgress;
    public final int kind;
    public final ArrayList<Runnable> next = new ArrayList<>();
    public boolean cancelled;
    public boolean done;

    public WeatherEntryRunnable(IslandPresentation presentation, Object action, MotionLayout motionLayout, int targetProgress, int kind) {
        this.presentation = presentation;
        this.action = action;
        this.motionLayout = motionLayout;
        this.targetProgress = targetProgress;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (cancelled || done) {
            return;
        }
        done = true;
        IslandPresentation p = presentation;
        if (p.isActive() && p.isAttached() && !p.failureReported
                && (MotionLayout) p.host.dismissTask == motionLayout
                && !((IslandAnimationController) p.host.notchFixedBtn).isAnimationRunning()) {
            p.collapse(action, motionLayout, targetProgress);
        } else {
            p.cancel();
        }
        ArrayList<Runnable> steps = new ArrayList<>(next);
        next.clear();
        for (Runnable step : steps) {
            step.run();
        }
    }

    @Override
    public final void then(Runnable step) {
        if (cancelled) {
            return;
        }
        if (done) {
            step.run();
            return;
        }
        next.add(step);
    }

    @Override
    public final void cancel() {
        cancelled = true;
        next.clear();
    }
}
