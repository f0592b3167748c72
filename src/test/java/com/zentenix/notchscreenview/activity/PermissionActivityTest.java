package com.zentenix.notchscreenview.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import com.telrevia.cook.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The permission page: each of its four toggles opens the system screen that grants it. */
@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {

    private static Intent tapThenGoOn(PermissionActivity page, android.view.View toggle, int goOnButton) {
        toggle.performClick();
        if (goOnButton != 0) {
            ShadowDialog.getLatestDialog().findViewById(goOnButton).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void eachToggleOpensTheSystemScreenThatGrantsIt() {
        PermissionActivity page = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        String pkg = page.getPackageName();

        Intent accessibility = tapThenGoOn(page, page.accessSwitch, R.id.txtPositive);
        assertEquals("android.settings.ACCESSIBILITY_SETTINGS", accessibility.getAction());
        assertEquals(pkg + "/com.zentenix.notchscreenview.service.MyAccesibilityService",
                accessibility.getStringExtra(":settings:fragment_args_key"));

        Intent listener = tapThenGoOn(page, page.notifySwitch, R.id.txtPositive);
        assertEquals("android.settings.NOTIFICATION_LISTENER_DETAIL_SETTINGS", listener.getAction());
        assertEquals(pkg + "/com.zentenix.notchscreenview.service.FloatingNotifService",
                listener.getStringExtra("android.provider.extra.NOTIFICATION_LISTENER_COMPONENT_NAME"));

        Intent phone = tapThenGoOn(page, page.callSwitch, R.id.btnDialogUndestand);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", phone.getAction());
        assertTrue(page.sensitivePhonePending);

        page.batterySwitch.performClick();
        ShadowActivity.IntentForResult battery = shadowOf(page).getNextStartedActivityForResult();
        assertEquals("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", battery.intent.getAction());
        assertEquals("package:" + pkg, battery.intent.getDataString());
        assertTrue("the request is remembered for the return",
                page.getSharedPreferences("cook_battery_authorization_v2", 0).getBoolean("request_pending", false));
    }
}
