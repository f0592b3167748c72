/*
 * Relays camera torch callbacks to one of two owners picked by kind. Kind 0 updates a
 * DeviceControls torch state or error, then runs its callback, but only when the controls are open
 * and the camera id matches. Any other kind drives a TorchController on the main thread, and only
 * while flash is available. It updates overlay visibility, restarts the five-second hide runnable,
 * cancels any running hide task and, tagged with a new session number, starts a task when the
 * torch turns on or when it turns off while the flashlight small island is visible.
 */
package app.notch;

import android.hardware.camera2.CameraManager;
import android.view.View;

import java.util.Objects;

// 手电筒状态回调：kind 0 通知 DeviceControls，其余通知 TorchController。
public final class TorchModeListener extends CameraManager.TorchCallback {
    public final int kind;
    public final AutoCloseable target;

    public TorchModeListener(AutoCloseable target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onTorchModeChanged(String cameraId, boolean enabled) {
        switch (this.kind) {
            case 0: {
                DeviceControls controls = (DeviceControls) this.target;
                // Objects.equals also matches when both ids are null; callbacks for other cameras
                // are ignored.
                if (!controls.closed && Objects.equals(controls.cameraId, cameraId)) {
                    controls.torchState = enabled;
                    controls.torchError = null;
                    controls.callback.run();
                }
                return;
            }
            default: {
                TorchController.requireMainThread();
                if (((TorchController) this.target).isFlashAvailable()) {
                    TorchController controller = (TorchController) this.target;
                    controller.suppressAnimation = enabled;
                    // Each change bumps lastTick, and the new value is handed to the session
                    // callback, which lets it tell this change from later ones.
                    long sessionId = controller.lastTick + 1;
                    controller.lastTick = sessionId;
                    RecordingTask previousTask = controller.hideTask;
                    controller.hideTask = null;
                    // The previous hide task is detached before it is cancelled, so only the task
                    // created below stays referenced.
                    if (previousTask != null) {
                        previousTask.cancel();
                    }
                    // Removing before posting keeps a single pending hideRunnable, which fires
                    // 5000 ms after the latest change.
                    controller.handler.removeCallbacks(controller.hideRunnable);
                    controller.handler.postDelayed(controller.hideRunnable, 5000);
                    MotionHost overlay = controller.overlay;
                    if (overlay != null) {
                        overlay.setVisible(enabled);
                    }
                    if (enabled) {
                        RecordingTask task = controller.createTask(new TorchSessionCallback(this, sessionId, 0), null);
                        controller.hideTask = task;
                        // The submitted callback also receives the camera id reported by this
                        // event.
                        task.submit(new FlashlightSource(controller, 4), new FlashCallback(this, task, 0, cameraId));
                    } else {
                        // On switching off, a hide task starts only while the small flashlight
                        // island is showing (visibility 0 is View.VISIBLE).
                        if (((TorchController) this.target).host.state.smallSlot(NotchLayoutType.FLASHLIGHT).visibility == View.VISIBLE) {
                            RecordingTask task = controller.createTask(new TorchSessionCallback(this, sessionId, 1), null);
                            controller.hideTask = task;
                            NativeScene host = controller.host;
                            Objects.requireNonNull(host);
                            task.subscribe(new CallbackDispatcher4(host, 17), new ResultConsumer(task, 9));
                        }
                    }
                }
                return;
            }
        }
    }

    @Override
    public void onTorchModeUnavailable(String cameraId) {
        switch (this.kind) {
            case 0: {
                DeviceControls controls = (DeviceControls) this.target;
                // Unavailability clears the known state to null and sets an error message, and
                // only the matching, open controls are notified.
                if (!controls.closed && Objects.equals(controls.cameraId, cameraId)) {
                    controls.torchState = null;
                    controls.torchError = "Torch unavailable";
                    controls.callback.run();
                }
                return;
            }
            default:
                // Other kinds keep the platform's default behaviour for unavailability.
                super.onTorchModeUnavailable(cameraId);
                return;
        }
    }
}
