package com.zentenix.notchscreenview.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.role.RoleManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import app.notch.ActivityPolicy;
import app.notch.CookUiHelper;
import com.telrevia.cook.R;
import com.zentenix.notchscreenview.service.FloatingNotifService;
import com.zentenix.notchscreenview.service.MyAccesibilityService;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The permission page's stages and return routes: phone, contacts, then the call-screening role; back to the pending screen. */
@RunWith(RobolectricTestRunner.class)
public class PermissionReturnTest {
    private static final String[] PHONE_AND_CONTACTS = {
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS,
            Manifest.permission.CALL_PHONE, Manifest.permission.ANSWER_PHONE_CALLS,
            Manifest.permission.READ_CONTACTS};

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        CookUiHelper.lastRouteTime = 0L;
    }

    /** What the user turns on in system settings: both services and the phone permissions. */
    private void grantEverything() {
        ContentResolver resolver = app.getContentResolver();
        Settings.Secure.putInt(resolver, "accessibility_enabled", 1);
        Settings.Secure.putString(resolver, "enabled_accessibility_services",
                new ComponentName(app, MyAccesibilityService.class).flattenToString());
        Settings.Secure.putString(resolver, "enabled_notification_listeners",
                new ComponentName(app, FloatingNotifService.class).flattenToString());
        shadowOf(app).grantPermissions(PHONE_AND_CONTACTS);
    }

    @Test
    public void grantedPermissionsReturnTheUserToTheNotificationScreen() {
        Activity notifications = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        Intent gate = shadowOf(notifications).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), gate.getComponent().getClassName());
        assertTrue(notifications.isFinishing());

        ActivityController<PermissionActivity> controller = Robolectric.buildActivity(PermissionActivity.class, gate).setup();
        PermissionActivity page = controller.get();
        assertNull("nothing to return to while permissions are missing", shadowOf(page).getNextStartedActivity());
        assertFalse(page.isFinishing());

        grantEverything();
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        Intent back = shadowOf(page).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(page.isFinishing());
        assertEquals("the pending return is used once", "",
                app.getSharedPreferences("cook_feature_authorization_gate", Context.MODE_PRIVATE).getString("pending_target", ""));
    }

    @Test
    public void batteryExemptionGrantedInSettingsTurnsTheToggleOnAndEndsTheRequest() {
        ActivityController<PermissionActivity> controller = Robolectric.buildActivity(PermissionActivity.class).setup();
        PermissionActivity page = controller.get();
        assertEquals(R.drawable.switch_off_new, shadowOf(page.batterySwitch.getDrawable()).getCreatedFromResId());
        page.batterySwitch.performClick();
        controller.pause();

        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        controller.resume();
        assertEquals(R.drawable.switch_on_new, shadowOf(page.batterySwitch.getDrawable()).getCreatedFromResId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse("the recheck ends the pending request",
                app.getSharedPreferences("cook_battery_authorization_v2", 0).getBoolean("request_pending", false));
    }

    @Test
    public void displayReturnStillStopsAtTheOfficialBuildGate() {
        grantEverything();
        app.getSharedPreferences("cook_feature_authorization_gate", Context.MODE_PRIVATE).edit()
                .putString("pending_target", DisplayActivity.class.getName())
                .putLong("pending_at", System.currentTimeMillis()).commit();
        Intent gate = new Intent(app, PermissionActivity.class)
                .putExtra("imfromact", "cook_feature_gate")
                .putExtra("cook_permission_return_component", DisplayActivity.class.getName());
        PermissionActivity page = Robolectric.buildActivity(PermissionActivity.class, gate).setup().get();
        page.findViewById(R.id.backButton).performClick();
        assertTrue(page.isFinishing());
        assertEquals("当前安装包不是库克船长官方版本，请重新下载最新版", ShadowToast.getTextOfLatestToast());
        assertNull("the display screen is not opened", shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void phoneStageAsksForTheCallScreeningRoleOnceCallsAndContactsAreGranted() {
        shadowOf(app).grantPermissions(PHONE_AND_CONTACTS);
        RoleManager roles = app.getSystemService(RoleManager.class);
        shadowOf(roles).addAvailableRole(RoleManager.ROLE_CALL_SCREENING);
        Intent request = roles.createRequestRoleIntent(RoleManager.ROLE_CALL_SCREENING);
        ComponentName dialog = new ComponentName(request.getPackage(), request.getPackage() + ".RequestRoleActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(dialog);
        IntentFilter filter = new IntentFilter(request.getAction());
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(dialog, filter);

        PermissionActivity page = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        page.callSwitch.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogUndestand).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(RoleManager.ACTION_REQUEST_ROLE, asked.intent.getAction());
        assertEquals(RoleManager.ROLE_CALL_SCREENING, asked.intent.getStringExtra(Intent.EXTRA_ROLE_NAME));
        assertTrue(page.sensitiveRolePending);

        shadowOf(page).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertFalse("the answer ends the pending request", page.sensitiveRolePending);
    }
}
