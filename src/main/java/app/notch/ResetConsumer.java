/*
 * A Consumer that ignores its argument and drives a StopwatchController according to mode. Mode 0
 * subscribes target with a StopwatchStep and a mode 2 ResetConsumer. Mode 1 performs the View
 * action; mode 2 performs Reset and clears the notification holder; any other mode clears the
 * holder with no action. Every mode except 0 ends by calling target.onError(null).
 */
package app.notch;

import java.util.function.Consumer;

public final class ResetConsumer implements Consumer {
    public final int mode;
    public final StopwatchController owner;
    public final MainThreadSubscriber target;

    public ResetConsumer(StopwatchController stopwatchController, MainThreadSubscriber mainThreadSubscriber, int mode) {
        this.mode = mode;
        this.owner = stopwatchController;
        this.target = mainThreadSubscriber;
    }

    @Override
    public final void accept(Object value) {
        MainThreadSubscriber mainThreadSubscriber;
        switch (this.mode) {
            case 0: {
                StopwatchController stopwatchController = this.owner;
                // getClass() throws a NullPointerException here if owner is null, before anything
                // is subscribed.
                stopwatchController.getClass();
                mainThreadSubscriber = this.target;
                // The mode 2 consumer passed here is the branch that performs Reset and clears the
                // holder.
                mainThreadSubscriber.subscribeActual(new StopwatchStep(stopwatchController, mainThreadSubscriber, 3), new ResetConsumer(stopwatchController, mainThreadSubscriber, 2));
                return;
            }
            case 1:
                this.owner.performAction("View");
                this.target.onError(null);
                return;
            case 2: {
                StopwatchController stopwatchController = this.owner;
                stopwatchController.performAction("Reset");
                NotificationHolder notificationHolder = stopwatchController.actions;
                // Clears every tracked notification field and action, stops the tick timer and
                // resets dismissible to false.
                notificationHolder.key = null;
                stopwatchController.cancelTickTimer();
                notificationHolder.packageName = null;
                notificationHolder.statusBarNotification = null;
                notificationHolder.actionFour = null;
                notificationHolder.actionThree = null;
                notificationHolder.actionTwo = null;
                notificationHolder.actionOne = null;
                notificationHolder.dismissible = false;
                this.target.onError(null);
                return;
            }
            default: {
                StopwatchController stopwatchController = this.owner;
                NotificationHolder notificationHolder = stopwatchController.actions;
                // The same clearing as mode 2, but without performing Reset first.
                notificationHolder.key = null;
                stopwatchController.cancelTickTimer();
                notificationHolder.packageName = null;
                notificationHolder.statusBarNotification = null;
                notificationHolder.actionFour = null;
                notificationHolder.actionThree = null;
                notificationHolder.actionTwo = null;
                notificationHolder.actionOne = null;
                notificationHolder.dismissible = false;
                this.target.onError(null);
                return;
            }
        }
    }
}
