/*
 * Runs a watchdog action for a NotchTransitionController. It first removes itself from the
 * controller's watchdogTasks, then hands the action to runIfCurrent instead of running it
 * directly.
 */
package app.notch;

import android.view.View;

public final class RemoveAndRunTask implements Runnable {
    public final NotchTransitionController owner;
    public final View view;
    public final Runnable action;

    public RemoveAndRunTask(NotchTransitionController notchTransitionController, View view, Runnable runnable) {
        this.owner = notchTransitionController;
        this.view = view;
        this.action = runnable;
    }

    @Override // java.lang.Runnable
    public final void run() {
        NotchTransitionController notchTransitionController = this.owner;
        notchTransitionController.watchdogTasks.remove(this);
        notchTransitionController.runIfCurrent(this.action);
    }
}
