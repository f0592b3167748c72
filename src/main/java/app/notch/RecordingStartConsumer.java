/*
 * Runs when a recording start step completes. It shows the countdown, then sets the overlay's
 * timer, stop button and save card from whether recording had started and was running. Last, it
 * either submits the next recording action or updates the title. All state comes from values
 * captured when the step was scheduled.
 */
package app.notch;

import com.telrevia.cook.R;

import java.util.List;
import java.util.function.Consumer;

public final class RecordingStartConsumer implements Consumer<Void> {
    public final ScreenRecordController controller;
    public final boolean hasStarted;
    public final List timeLabels;
    public final boolean wasRecording;
    public final RecordingTask handler;
    public final StatusNotification onDone;

    public RecordingStartConsumer(ScreenRecordController controller, boolean hasStarted, List times, boolean wasRecording, RecordingTask handler, StatusNotification onDone) {
        this.controller = controller;
        this.hasStarted = hasStarted;
        this.timeLabels = times;
        this.wasRecording = wasRecording;
        this.handler = handler;
        this.onDone = onDone;
    }

    @Override
    public void accept(Void ignored) {
        // The fields are final, so copying them to locals only shortens the code below.
        ScreenRecordController controller = this.controller;
        boolean hasStarted = this.hasStarted;
        List times = this.timeLabels;
        boolean wasRecording = this.wasRecording;
        RecordingTask handler = this.handler;
        StatusNotification onDone = this.onDone;

        controller.showCountdown();
        // With recording not yet started and flowState.updating set, the timer and stop button
        // appear and the save card hides.
        if (!hasStarted && controller.flowState.updating) {
            controller.overlayController.setVisibilityById(R.id.linScRecorderTime, true);
            controller.overlayController.setVisibilityById(R.id.btnStopScrnRecording, true);
            controller.overlayController.setVisibilityById(R.id.card_save_recording, false);
        } else {
            // Reached when recording had started or flowState is not updating; in the second case
            // the condition below is also false, so only this lookup runs.
            String timeValue = TimeTextUtils.findTimeText(times);
            if (wasRecording && controller.flowState.updating) {
                controller.overlayController.setVisibilityById(R.id.btnStopScrnRecording, true);
                controller.overlayController.setVisibilityById(R.id.card_save_recording, false);
                // The time text is written only when findTimeText found a value, and it is
                // normalized first.
                if (timeValue != null) {
                    controller.overlayController.setTextById(R.id.txtScrnRecordTime, TimeTextUtils.normalizeTime(timeValue));
                }
            }
        }
        // When flowState is not updating, a RecordingAction is submitted on handler with a
        // continuation that holds the dot runnable; otherwise updateTitle receives handler and
        // onDone directly.
        if (!controller.flowState.updating) {
            RecordingDotRunnable showDots = new RecordingDotRunnable(controller, handler, onDone, 1);
            handler.submit(new RecordingAction(controller, 0), new ActionConsumer5(controller, handler, onDone, showDots, 7));
        } else {
            controller.updateTitle(handler, onDone);
        }
    }
}
