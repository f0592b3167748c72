package app.notch;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;

import java.util.function.Consumer;

/**
 * Receives the torch camera id that TorchController.scheduleTask looked up and switches the torch
 * to enabled, then completes the task. No camera, or a camera that refuses, fails the task.
 */
public final class TaskResultHandler implements Consumer {
    public final TorchController owner;
    public final RecordingTask task;
    public final boolean enabled;

    public TaskResultHandler(TorchController owner, RecordingTask task, boolean enabled) {
        this.owner = owner;
        this.task = task;
        this.enabled = enabled;
    }

    @Override
    public void accept(Object cameraId) {
        CameraManager manager = this.owner.cameraManager;
        if (cameraId == null || manager == null) {
            this.task.fail(new IllegalStateException("Actual torch camera unavailable"));
            return;
        }
        try {
            manager.setTorchMode((String) cameraId, this.enabled);
        } catch (CameraAccessException | RuntimeException e) {
            this.task.fail(e);
            return;
        }
        this.task.complete(null);
    }
}
