package app.notch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.provider.Settings;
import android.view.View;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;

/** The island's camera sub-jobs: the privacy dot while a camera is in use, the torch page. */
public class IslandCameraTest extends IslandTestBase {
    private CameraManager cameras;

    /** A back camera with a flash, there before the island starts looking for one. */
    @Before
    @Override
    public void startIsland() throws Exception {
        // Animations off (developer option): the island shows pages at once, without the size
        // animation.
        Settings.Global.putFloat(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Global.ANIMATOR_DURATION_SCALE, 0f);
        cameras = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(back).set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, new int[0]);
        shadowOf(cameras).addCamera("0", back);
        super.startIsland();
    }

    @Test
    public void aCameraInUseShowsTheCameraPrivacyDot() {
        // The dot setting as the privacy settings row writes it.
        app.getSharedPreferences("time_pref_key", 0).edit().putBoolean("key_mic_camera_indicator", true).commit();
        // An app opening the camera makes it unavailable to others: the camera service reports it
        // unavailable (the shadow reports that when the camera goes away).
        shadowOf(cameras).removeCamera("0");
        idle();
        assertEquals(View.VISIBLE, scene.state.smallSlot(NotchLayoutType.CAMERA_INDICATOR).visibility);
        assertEquals(View.VISIBLE, scene.clockOwner.cameraLayout.getVisibility());
        // The camera's (green) dot is up beside the notch.
        assertEquals(1, scene.clockOwner.alphaController.showRequest);
        assertTrue(scene.clockOwner.alphaController.isShowing());
    }

    @Test
    public void turningTheTorchOnShowsTheTorchPage() throws Exception {
        cameras.setTorchMode("0", true);
        idle();
        assertEquals(View.VISIBLE, scene.state.expandedSlot(LayoutType.FLASH).visibility);
        assertEquals(View.VISIBLE, scene.flashSession.overlay.view.getVisibility());
    }

    @Test
    public void turningTheTorchOffClosesTheTorchPage() throws Exception {
        cameras.setTorchMode("0", true);
        idle();
        cameras.setTorchMode("0", false);
        idle();
        // The page stays five seconds after the last change.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.GONE, scene.state.expandedSlot(LayoutType.FLASH).visibility);
        assertEquals(View.GONE, scene.flashSession.overlay.view.getVisibility());
    }
}
