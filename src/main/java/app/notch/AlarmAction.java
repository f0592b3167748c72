package app.notch;

import java.util.function.BooleanSupplier;

/**
 * One step of the alarm page, run while the alarm's task is still active. Kind 7 inflates the big
 * alarm page (before its buttons are bound), 8 opens it (an upcoming alarm with no actions), 0
 * opens it again for a ringing alarm (with the page's delay), 1 and 2 fold it back (Later and
 * Dismiss pressed) and 5 hides the small alarm page (alarm notification gone). Built with a
 * gesture frame it is instead the check of the island's alarm gesture: true while that frame is
 * still valid and committed.
 */
public final class AlarmAction implements TaskFactory2, BooleanSupplier {
    public final int kind;
    public final AlarmController controller;
    public final MainThreadSubscriber task;
    public final ClockGestureFrame frame;

    public AlarmAction(AlarmController controller, MainThreadSubscriber task, int kind) {
        this.kind = kind;
        this.controller = controller;
        this.task = task;
        this.frame = null;
    }

    public AlarmAction(ClockGestureFrame frame, int kind) {
        this.kind = kind;
        this.controller = null;
        this.task = null;
        this.frame = frame;
    }

    @Override
    public final boolean getAsBoolean() {
        return frame != null && frame.committed && frame.isValid();
    }

    @Override
    public final Cancelable createTask2(ResultDispatcher dispatcher) {
        ConditionCheck active = new ConditionCheck(task, 2);
        ClockPageController page = controller.clockPage;
        switch (kind) {
            case 0:
                return page.startTask(active, dispatcher, true);
            case 1:
            case 2:
                return page.startTimedTask(active, dispatcher);
            case 5:
                return controller.host.startClock(NotchLayoutType.ALARM, active, dispatcher);
            case 7:
                return page.createTask(active, dispatcher);
            case 8:
                return page.startTask(active, dispatcher, false);
            default:
                throw new IllegalStateException("Unknown kind " + kind);
        }
    }
}
