package app.notch;

/**
 * One step of the timer page, run while the timer's task is still active. Kind 2 opens the big
 * timer page (new timer label), 4 inflates it once (before its buttons are bound), 6 folds the big
 * page back (island dismissed, timer removed), and 8 hides the small timer page (timer finished or
 * its notification gone).
 */
public final class TimerCompletion implements TaskFactory2 {
    public final int kind;
    public final TimerController controller;
    public final MainThreadSubscriber task;

    public TimerCompletion(TimerController controller, MainThreadSubscriber task, int kind) {
        this.kind = kind;
        this.controller = controller;
        this.task = task;
    }

    @Override
    public final Cancelable createTask2(ResultDispatcher dispatcher) {
        ConditionCheck active = new ConditionCheck(task, 2);
        switch (kind) {
            case 2:
                return controller.view.startTask(active, dispatcher, false);
            case 4:
                return controller.view.createTask(active, dispatcher);
            case 6:
                return controller.view.startTimedTask(active, dispatcher);
            case 8:
                return controller.host.startClock(NotchLayoutType.TIMER, active, dispatcher);
            default:
                throw new IllegalStateException("Unknown kind " + kind);
        }
    }
}
