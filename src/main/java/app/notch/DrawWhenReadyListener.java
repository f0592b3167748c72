/*
 * On each pre-draw pass it cancels the task once it is no longer current, and otherwise runs a
 * ChargingAnimationTask for tag under the task's guard.
 */
package app.notch;

import android.view.ViewTreeObserver;

public final class DrawWhenReadyListener implements ViewTreeObserver.OnPreDrawListener {
    public final GuardedTask task;
    public final String tag;

    public DrawWhenReadyListener(GuardedTask task, String tag) {
        this.task = task;
        this.tag = tag;
    }

    @Override
    public final boolean onPreDraw() {
        GuardedTask task = this.task;
        if (!task.isCurrent()) {
            task.cancel();
        } else {
            task.runGuarded(new ChargingAnimationTask(task, this.tag, 2));
        }
        // Returning true lets the frame draw in either case.
        return true;
    }
}
