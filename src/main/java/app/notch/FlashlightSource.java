/*
 * Serves torch-related values and tasks for a TorchController, with the branch chosen by an
 * integer kind fixed at construction. acquire() returns one of four things: the id of a camera
 * that has a flash, the first camera id, the flashlight-enabled preference, or the island-enabled
 * setting. createTask() starts a torch transition through the owner's ArtworkMotionController and
 * returns that transition as the Cancelable, so the caller can cancel it.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

public final class FlashlightSource implements CameraHandle, TaskFactory {

    public final int kind;
    public final TorchController owner;

    public FlashlightSource(TorchController owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public Object acquire() throws CameraAccessException {
        // Kinds 1, 3 and any value other than 0, 2 or 4 fall to the default branch, which reads
        // the island setting.
        switch (kind) {
            case 0 -> {
                TorchController torch = owner;
                // Returns the first camera, in the order the manager lists them, whose
                // characteristics report a flash unit. It returns null when no camera does.
                for (String cameraId : torch.cameraManager.getCameraIdList()) {
                    if (Boolean.TRUE.equals(torch.cameraManager.getCameraCharacteristics(cameraId)
                            .get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) return cameraId;
                }
                return null;
            }
            case 2 -> {
                CameraManager manager = owner.cameraManager;
                if (manager == null) throw new IllegalStateException(
                        "Actual CameraManager unavailable");
                String[] cameraIds = manager.getCameraIdList();
                // An empty id list yields null instead of an index error.
                return cameraIds.length == 0 ? null : cameraIds[0];
            }
            case 4 -> {
                TorchController torch = owner;
                try {
                    SharedPreferences prefs = torch.prefs;
                    // A missing preferences object, or any exception while reading, counts as
                    // enabled, which matches the stored default of true.
                    return prefs == null || prefs.getBoolean("key_flashlight_enable", true);
                } catch (Exception exception) {
                    return true;
                }
            }
            default -> {
                TorchController torch = owner;
                Boolean completedOverride = torch.settings.islandEnabled;
                // A cached value wins; the setting is loaded from storage only when the cached
                // value is null.
                if (completedOverride != null) return completedOverride;
                return torch.settings.loadIslandEnabled();
            }
        }
    }

    @Override
    public Cancelable createTask(ResultDispatcher callback) {
        switch (kind) {
            case 1 -> {
                ArtworkMotionController motion = owner.helper;
                ArtworkMotionController.requireMainForTorch();
                // While the FLASH layout is not visible, the callback gets null results at once
                // and no torch transition starts.
                if (((IslandContext) motion.viewRequests).state
                        .expandedSlot(LayoutType.FLASH).visibility != 0) {
                    callback.onResult(null, null);
                    return new ResourceReleaser(0);
                }
                // Passes false where the default branch passes true, and hands runIfCurrent a
                // MotionTask of kind 3 instead of 0.
                NotchTransitionController transition = motion.startTorch(false, callback);
                transition.runIfCurrent(new MotionTask(motion, transition, 3));
                return transition;
            }
            default -> {
                ArtworkMotionController motion = owner.helper;
                ArtworkMotionController.requireMainForTorch();
                NotchTransitionController transition = motion.startTorch(true, callback);
                transition.runIfCurrent(new MotionTask(motion, transition, 0));
                return transition;
            }
        }
    }
}
