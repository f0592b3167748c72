/*
 * Forwards camera2 availability callbacks to CameraMonitor.onAvailabilityChanged, tagging each
 * with the stored monitor and session id. The boolean argument is true when a camera became
 * unavailable and false when it became available again.
 */
package app.notch;

import android.hardware.camera2.CameraManager;

public final class CameraAvailabilityListener extends CameraManager.AvailabilityCallback {
    public final CameraMonitor monitor;
    public final long sessionId;

    public CameraAvailabilityListener(CameraMonitor monitor, long sessionId) {
        this.monitor = monitor;
        this.sessionId = sessionId;
    }

    @Override public final void onCameraAvailable(String cameraId) {
        CameraMonitor.onAvailabilityChanged(monitor, sessionId, cameraId, false);
    }

    @Override public final void onCameraUnavailable(String cameraId) {
        CameraMonitor.onAvailabilityChanged(monitor, sessionId, cameraId, true);
    }
}
