package app.notch;

/**
 * One stopwatch page button: 0 reset, 1 the page background (opens the clock app through the
 * notification), 2 pause, 3 lap, 4 resume. Each goes through the controller's onAction.
 */
public final class StopwatchAction implements Runnable {
    public final int kind;
    public final StopwatchController controller;

    public StopwatchAction(StopwatchController controller, int kind) {
        this.kind = kind;
        this.controller = controller;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                controller.onAction("Reset");
                return;
            case 1:
                controller.onAction("View");
                return;
            case 2:
                controller.onAction("Pause");
                return;
            case 3:
                controller.onAction("Lap");
                return;
            default:
                controller.onAction("Resume");
                return;
        }
    }
}
