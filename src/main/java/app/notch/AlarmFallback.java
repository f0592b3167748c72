package app.notch;

import java.util.function.Consumer;

/**
 * What follows an alarm page step (AlarmAction) once it has answered. Kind 0: the ringing alarm's
 * page is shown and the task ends. Kind 1: after Later folded the page back, the alarm is snoozed.
 * Kind 2: after Dismiss folded the page back, the small alarm page is hidden next (AlarmAction
 * kind 5, then kind 4 here). Kind 4: the small page is gone, so the alarm's scan state is cleared
 * and the task ends.
 */
public final class AlarmFallback implements Consumer {
    public final int kind;
    public final AlarmController controller;
    public final MainThreadSubscriber task;

    public AlarmFallback(AlarmController controller, MainThreadSubscriber task, int kind) {
        this.kind = kind;
        this.controller = controller;
        this.task = task;
    }

    @Override
    public final void accept(Object value) {
        switch (kind) {
            case 1:
                controller.actionHandler.handleDismissSnooze("Snooze", controller.scanResult);
                task.onError(null);
                return;
            case 2:
                task.subscribeActual(new AlarmAction(controller, task, 5), new AlarmFallback(controller, task, 4));
                return;
            case 4: {
                ScanResult result = controller.scanResult;
                result.active = false;
                result.pending = false;
                task.onError(null);
                return;
            }
            default:
                task.onError(null);
                return;
        }
    }
}
