package app.notch;

/**
 * One step of the stopwatch page, run while the stopwatch's task is still active. Kind 1 opens the
 * big stopwatch page (first label of a new stopwatch), 3 folds the big page back, 4 inflates it
 * once (before its buttons are bound), and 5 hides the small stopwatch page (notification gone).
 */
public final class StopwatchStep implements TaskFactory2 {
    public final int kind;
    public final StopwatchController controller;
    public final MainThreadSubscriber task;

    public StopwatchStep(StopwatchController controller, MainThreadSubscriber task, int kind) {
        this.kind = kind;
        this.controller = controller;
        this.task = task;
    }

    @Override
    public final Cancelable createTask2(ResultDispatcher dispatcher) {
        ConditionCheck active = new ConditionCheck(task, 2);
        switch (kind) {
            case 1:
                return controller.control.startTask(active, dispatcher, false);
            case 3:
                return controller.control.startTimedTask(active, dispatcher);
            case 4:
                return controller.control.createTask(active, dispatcher);
            case 5:
                return controller.host.startClock(NotchLayoutType.STOPWATCH, active, dispatcher);
            default:
                throw new IllegalStateException("Unknown kind " + kind);
        }
    }
}
