package app.notch;

import java.util.function.Consumer;

/**
 * Takes the id of the first camera with a flash, found when the island starts its torch source:
 * registers the torch callback for it and completes the start task.
 */
public final class TorchReadyHandler implements Consumer {
    public final TorchController torch;
    public final RecordingTask task;

    public TorchReadyHandler(TorchController torch, RecordingTask task) {
        this.torch = torch;
        this.task = task;
    }

    @Override
    public final void accept(Object cameraId) {
        TorchController.requireMainThread();
        // Without a camera that has a flash the torch stays unavailable.
        if (cameraId != null && !torch.closed) {
            torch.cameraManager.registerTorchCallback(torch.torchCallback, torch.handler);
            torch.callbackRegistered = true;
            torch.available = true;
        }
        task.complete(null);
    }
}
