package app.notch;

/**
 * The screen-recording steps of a RecordingTask, as RecordingSource is for voice recording. Every
 * step waits on the task through a ConditionCheck with code 27. Kinds 5 and 8 take the recording
 * page out of the island and then stop the recording; 6 and 9 wait for the overlay's big page; 10
 * waits until the overlay can take the notification (its page is built); the others (0-4, 11)
 * show the small recording page before the recording's state is drawn on it. As a Runnable
 * (kinds 1 and 2, run once the overlay is out of the way) it ends the task with no cause.
 */
public final class ScreenRecordingCall implements TaskFactory, Runnable {
    public final int kind;
    public final ScreenRecordController controller;
    public final RecordingTask task;

    public ScreenRecordingCall(ScreenRecordController controller, RecordingTask task, int kind) {
        this.kind = kind;
        this.controller = controller;
        this.task = task;
    }

    @Override
    public final Cancelable createTask(ResultDispatcher dispatcher) {
        ScreenRecordController controller = this.controller;
        ConditionCheck condition = new ConditionCheck(this.task, 27);
        switch (this.kind) {
            case 5:
            case 8:
                return controller.host.startRecording(NotchLayoutType.SCREEN_RECORDING, condition,
                        controller::stopRecording, dispatcher);
            case 6:
            case 9:
                return controller.overlayController.scheduleWhen(condition, dispatcher);
            case 10:
                return controller.overlayController.waitUntil(condition, dispatcher);
            default:
                return controller.host.showRecording(NotchLayoutType.SCREEN_RECORDING, condition, dispatcher);
        }
    }

    @Override
    public final void run() {
        this.task.fail(null);
    }
}
