package com.zentenix.notchscreenview.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.role.RoleManager;
import android.provider.Settings;
import org.robolectric.RuntimeEnvironment;

/** Grants what the system grants once the user has allowed every permission the app asks for. */
public final class SystemGrants {
    private SystemGrants() {
    }

    /** Accessibility service and notification listener enabled, call screening role held, runtime permissions granted. */
    public static void grantAll() {
        Application app = RuntimeEnvironment.getApplication();
        String pkg = app.getPackageName();
        Settings.Secure.putInt(app.getContentResolver(), "accessibility_enabled", 1);
        Settings.Secure.putString(app.getContentResolver(), "enabled_accessibility_services",
                pkg + "/com.zentenix.notchscreenview.service.MyAccesibilityService");
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                pkg + "/com.zentenix.notchscreenview.service.FloatingNotifService");
        shadowOf(app.getSystemService(RoleManager.class)).addHeldRole(RoleManager.ROLE_CALL_SCREENING);
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE",
                "android.permission.READ_PHONE_NUMBERS", "android.permission.CALL_PHONE",
                "android.permission.ANSWER_PHONE_CALLS", "android.permission.READ_CONTACTS");
    }
}
