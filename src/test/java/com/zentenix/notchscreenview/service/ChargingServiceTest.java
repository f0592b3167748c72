package com.zentenix.notchscreenview.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The old charging service serves allowed devices only: here it stops itself, listens to no power
 * broadcast, and its receiver ignores an unplug.
 */
@RunWith(RobolectricTestRunner.class)
public class ChargingServiceTest {

    @After
    public void clearCallback() {
        ChargingService.Companion.registerDisconnectCallback(null);
    }

    @Test
    public void theAllowedDeviceGateHolds() {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("time_pref_key", 0).edit()
                .putBoolean("key_small_charging_connect_popup", true).commit();
        ServiceController<ChargingService> controller = Robolectric.buildService(ChargingService.class)
                .create().startCommand(0, 1);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_POWER_CONNECTED)));

        boolean[] unplugged = {false};
        ChargingService.Companion.registerDisconnectCallback(() -> unplugged[0] = true);
        new ChargingService.PowerConnectionReceiver().onReceive(app, new Intent(Intent.ACTION_POWER_DISCONNECTED));
        assertFalse(unplugged[0]);
        controller.destroy();
    }
}
