/*
 * Runs one step, chosen by step, of a chained notification sequence against a shared TaskGroup.
 * Steps 0 and 1 and the default step schedule asynchronous work wrapped in a
 * TaskCompletionCallback, each chaining to a next step. Step 0 leads to the default step, step 1
 * to step 2, and the default step to a DelayedRunnable. Steps 2 and 3 finish local state and
 * cancel the group. A failure while scheduling is passed to group.fail.
 */
package app.notch;

import android.view.View;

import com.telrevia.cook.R;

import java.util.Objects;

public final class StepRunnable implements Runnable {
    public final SingleNotifController controller;
    public final TaskGroup callbackTask;
    public final int step;

    public StepRunnable(SingleNotifController controller, TaskGroup callbackTask, int step) {
        this.step = step;
        this.controller = controller;
        this.callbackTask = callbackTask;
    }

    @Override
    public final void run() {
        switch (step) {
            case 0: {
                SingleNotifController controller = this.controller;
                NotificationController notificationController = controller.controller;
                Objects.requireNonNull(notificationController);

                TaskGroup group = this.callbackTask;
                // Step 4 has no case of its own, so it runs the default branch.
                StepRunnable next = new StepRunnable(controller, group, 4);
                try {
                    TaskCompletionCallback callback = new TaskCompletionCallback(group, 25, next);
                    Cancelable task = NotificationSession.postAction(notificationController.host, callback);
                    // The handle is tracked only while the group is active, so cancelling the
                    // group can reach it.
                    if (group.isActive()) {
                        group.children.add(task);
                    }
                } catch (Exception error) {
                    group.fail(error);
                }
                return;
            }
            case 1: {
                SingleNotifController controller = this.controller;
                NotificationController notificationController = controller.controller;
                NativeScene host = notificationController.host.scene;
                int visibility = host.state.smallSlot(NotchLayoutType.NOTIFICATION).visibility;

                TaskGroup group = this.callbackTask;
                // A visible small notification slot is dismissed first. Otherwise the sequence
                // ends here, collapsing the swipe when no notifications remain.
                if (visibility == View.VISIBLE) {
                    StepRunnable next = new StepRunnable(controller, group, 2);
                    try {
                        TaskCompletionCallback callback = new TaskCompletionCallback(group, 25, next);
                        Cancelable task = host.session.beginDismissal(callback);
                        if (group.isActive()) {
                            group.children.add(task);
                        }
                    } catch (Exception error) {
                        group.fail(error);
                    }
                } else {
                    if (controller.notifCache.activeCount() == 0) {
                        controller.swipe.setExpanded(false);
                    }
                    group.cancel();
                }
                return;
            }
            case 2: {
                SingleNotifController controller = this.controller;
                // Marks the host's notification state inactive before ending the group.
                controller.controller.host.notifState.active = false;
                if (controller.notifCache.activeCount() == 0) {
                    controller.swipe.setExpanded(false);
                }
                this.callbackTask.cancel();
                return;
            }
            case 3: {
                SingleNotifController controller = this.controller;
                // 0 and 8 are View.VISIBLE and View.GONE, so the static block image replaces the
                // animation.
                controller.setViewVisibility(R.id.imgSingleNotifBlock, 0);
                controller.setViewVisibility(R.id.lottieSingleNotifBlock, 8);
                this.callbackTask.cancel();
                return;
            }
            default: {
                SingleNotifController controller = this.controller;

                TaskGroup group = this.callbackTask;
                DelayedRunnable dispatcher = new DelayedRunnable(group, 28);
                try {
                    TaskCompletionCallback callback = new TaskCompletionCallback(group, 25, dispatcher);
                    Cancelable task = controller.presenter.host.schedule(callback);
                    if (group.isActive()) {
                        group.children.add(task);
                    }
                } catch (Exception error) {
                    group.fail(error);
                }
                return;
            }
        }
    }
}
