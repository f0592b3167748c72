/*
 * Consumes a RecordingTask and subscribes it to a ScreenRecordController step chosen by mode. Mode
 * 0 pairs ScreenRecordingCall kind 8 with TwResultConsumer kind 1. Mode 1 pairs kind 5 with
 * TwResultConsumer kind 0. Any other mode pairs kind 6 with ResultConsumer kind 6.
 */
package app.notch;

import java.util.function.Consumer;

public final class RecorderCallbackConsumer implements Consumer {

    public final ScreenRecordController controller;

    public final int mode;

    public RecorderCallbackConsumer(ScreenRecordController controller, int key) {
        this.mode = key;
        this.controller = controller;
    }

    @Override
    public final void accept(Object value) {
        int mode = this.mode;
        // A value that is not a RecordingTask throws ClassCastException here.
        RecordingTask task = (RecordingTask) value;
        switch (mode) {
            case 0: {
                ScreenRecordController controller = this.controller;
                // Throws NullPointerException when controller is null, before anything is
                // subscribed.
                controller.getClass();
                task.subscribe(new ScreenRecordingCall(controller, task, 8),
                        new TwResultConsumer(controller, task, 1));
                break;
            }
            case 1: {
                ScreenRecordController controller = this.controller;
                controller.getClass();
                task.subscribe(new ScreenRecordingCall(controller, task, 5),
                        new TwResultConsumer(controller, task, 0));
                break;
            }
            default: {
                ScreenRecordController controller = this.controller;
                controller.getClass();
                task.subscribe(new ScreenRecordingCall(controller, task, 6), new ResultConsumer(task, 6));
                break;
            }
        }
    }
}
