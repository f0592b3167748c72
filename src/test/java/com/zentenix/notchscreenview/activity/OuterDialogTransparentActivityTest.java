package com.zentenix.notchscreenview.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The transparent helper (SIM chooser, microphone permission, text handed over by "process
 * text") closes on a device outside the allowed list before it reads what it was asked to do.
 */
@RunWith(RobolectricTestRunner.class)
public class OuterDialogTransparentActivityTest {

    private static void assertClosesUntouched(Intent intent) {
        Activity activity = Robolectric.buildActivity(OuterDialogTransparentActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        assertNull("nothing is started", shadowOf(activity).getNextStartedActivity());
        assertNull("no dialog is shown", ShadowDialog.getLatestDialog());
    }

    @Test
    public void everyRequestStopsAtTheAllowedDeviceGate() {
        SystemGrants.grantAll();
        Intent base = new Intent(RuntimeEnvironment.getApplication(), OuterDialogTransparentActivity.class);
        assertClosesUntouched(new Intent(base).putExtra("action_type", "show_choose_sim_dialog")
                .putExtra("phone_number", "5550100"));
        assertClosesUntouched(new Intent(base).putExtra("action_type", "show_microphone_permission"));
        assertClosesUntouched(new Intent(base).setAction(Intent.ACTION_PROCESS_TEXT)
                .putExtra(Intent.EXTRA_PROCESS_TEXT, "what is a notch"));
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        WechatReturnActivityTest.redetectDevice();
    }

    @Test
    public void aDialRequestWithOneSimCallsAndCloses() throws ReflectiveOperationException {
        ShadowBuild.setManufacturer("Xiaomi");
        ShadowBuild.setBrand("Xiaomi");
        WechatReturnActivityTest.redetectDevice();
        SystemGrants.grantAll();
        Intent request = new Intent(RuntimeEnvironment.getApplication(), OuterDialogTransparentActivity.class)
                .putExtra("action_type", "show_choose_sim_dialog").putExtra("phone_number", "5550100");
        Activity activity = Robolectric.buildActivity(OuterDialogTransparentActivity.class, request).setup().get();
        ShadowLooper.idleMainLooper();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550100", call.getDataString());
        assertTrue("the invisible helper does not stay over the dialer", activity.isFinishing());
    }

    @Test
    public void aGrantedMicrophoneRequestCloses() throws ReflectiveOperationException {
        ShadowBuild.setManufacturer("Xiaomi");
        ShadowBuild.setBrand("Xiaomi");
        WechatReturnActivityTest.redetectDevice();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
        Intent request = new Intent(RuntimeEnvironment.getApplication(), OuterDialogTransparentActivity.class)
                .putExtra("action_type", "show_microphone_permission");
        Activity activity = Robolectric.buildActivity(OuterDialogTransparentActivity.class, request).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue("the invisible helper does not stay over the screen", activity.isFinishing());
    }
}
