/*
 * Two-stage Runnable: kind 0 schedules a kind 1 copy of itself through the island presentation's
 * runAfterSync, and kind 1 runs the wrapped task, then invalidates the host's MotionLayout and the
 * owner's view so the result is redrawn.
 */
package app.notch;

import android.view.View;

import androidx.constraintlayout.motion.widget.MotionLayout;

public final class MotionLayoutRefresher implements Runnable {
    public final int kind;
    public final ConsumerHolder owner;
    public final DelayedRunnable task;

    public MotionLayoutRefresher(ConsumerHolder owner, DelayedRunnable task, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.task = task;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                ConsumerHolder adapterHolder = this.owner;
                // The same owner and task are passed on, so the second stage works on the same
                // state as the first.
                MotionLayoutRefresher runnable1 = new MotionLayoutRefresher(adapterHolder, this.task, 1);
                ((IslandPresentation)adapterHolder.presentation).runAfterSync(false, (Runnable)runnable1);
                return;
            }
            default: {
                ConsumerHolder adapterHolder = this.owner;
                this.task.run();
                ((MotionLayout)((IslandPresentation)adapterHolder.presentation).host.dismissTask).invalidate();
                adapterHolder.view.invalidate();
            }
        }
    }
}
