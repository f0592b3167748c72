package app.notch;

/**
 * Timer page work posted on a fresh clock task: kind 0 sends the Reset action and clears the stored
 * timer state, any other kind opens the clock app through the notification (as the stopwatch's
 * "View"). StepConsumer4 does the
 * clearing/opening and finishes the task.
 */
public final class TimerUpdateTask implements Runnable {
    public final int kind;
    public final TimerController controller;
    public final MainThreadSubscriber task;

    public TimerUpdateTask(TimerController controller, MainThreadSubscriber task, int kind) {
        this.kind = kind;
        this.controller = controller;
        this.task = task;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                controller.handleAction("Reset");
                new StepConsumer4(controller, task, 1).accept(null);
                break;
            default:
                new StepConsumer4(controller, task, 0).accept(null);
                break;
        }
    }
}
