package com.zentenix.notchscreenview.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.role.RoleManager;
import android.content.ContentResolver;
import android.provider.Settings;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowRoleManager;

/**
 * Grants what the feature gate asks for, the way the system records it: the accessibility service
 * and the notification listener enabled, the call-screening role held, the phone and contacts
 * permissions granted. Membership is left as it is.
 */
public final class FeatureGrants {
    private FeatureGrants() {
    }

    public static void grantAll(Application app) {
        ContentResolver resolver = app.getContentResolver();
        String pkg = app.getPackageName();
        Settings.Secure.putInt(resolver, Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                pkg + "/com.zentenix.notchscreenview.service.MyAccesibilityService");
        Settings.Secure.putString(resolver, "enabled_notification_listeners",
                pkg + "/com.zentenix.notchscreenview.service.FloatingNotifService");
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE",
                "android.permission.READ_PHONE_NUMBERS", "android.permission.ANSWER_PHONE_CALLS",
                "android.permission.CALL_PHONE", "android.permission.READ_CONTACTS");
        ShadowRoleManager roles = Shadow.extract(app.getSystemService(RoleManager.class));
        roles.addHeldRole(RoleManager.ROLE_CALL_SCREENING);
    }
}
