package app.notch;

/**
 * Runs when the battery alert (kind 2 or 3) a ChargingAlertController asked for has been handled.
 * Like the connect popup's task, it only acts while the controller's generation and alert counter
 * still equal the posted values; then it clears the alert kind if it still names this alert.
 */
public final class AlertTask implements Runnable {
    public final ChargingAlertController controller;
    public final long generation;
    public final long alertCounter;
    public final int alertKind;

    public AlertTask(ChargingAlertController controller, long generation, long alertCounter, int alertKind) {
        this.controller = controller;
        this.generation = generation;
        this.alertCounter = alertCounter;
        this.alertKind = alertKind;
    }

    @Override
    public final void run() {
        ChargingAlertController controller = this.controller;
        if (controller.isActive() && generation == controller.generation && alertCounter == controller.alertCounter
                && controller.alertKind == alertKind) {
            controller.alertKind = 0;
        }
    }
}
