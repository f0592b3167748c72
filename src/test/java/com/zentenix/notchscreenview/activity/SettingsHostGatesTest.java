package com.zentenix.notchscreenview.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import app.notch.ActivityPolicy;
import app.notch.CookUiHelper;
import app.notch.FeatureRoute;
import app.notch.PageManager;
import com.telrevia.cook.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The gated settings hosts: under a test build the official-build gate and the membership gate hold
 * (the host finishes and no page attaches); without the system permissions the feature hosts hand
 * over to the permission screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsHostGatesTest {
    private static final String NOT_OFFICIAL = "当前安装包不是库克船长官方版本，请重新下载最新版";
    private static final String NO_MEMBERSHIP = "会员功能凭证暂时不可用，请从首页重试";

    @Before
    public void resetDebounce() {
        // The permission routes drop launches within 700 ms of the last one, across the whole JVM.
        CookUiHelper.lastRouteTime = 0L;
        FeatureRoute.lastLaunchMillis = 0L;
        ActivityPolicy.LAST_LAUNCH_TIME = 0L;
    }

    private static Activity start(Class<? extends Activity> host) {
        return Robolectric.buildActivity(host).setup().get();
    }

    /** The host finished with no page attached and nothing started behind it. */
    private static void assertStopped(Activity activity) {
        assertTrue(activity.isFinishing());
        assertFalse(PageManager.hasPages(activity));
        assertNull(activity.findViewById(R.id.backButton));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void displayStopsAtOfficialBuildGate() {
        SystemGrants.grantAll();
        assertStopped(start(DisplayActivity.class));
        assertEquals(NOT_OFFICIAL, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appColoursStopAtOfficialBuildGate() {
        SystemGrants.grantAll();
        RuntimeEnvironment.getApplication().getSharedPreferences("time_pref_key", 0).edit()
                .putBoolean("key_auto_color_app_wise", true).commit();
        assertStopped(start(NotchByAppColorActivity.class));
    }

    @Test
    public void bluetoothStopsAtOfficialBuildGate() {
        SystemGrants.grantAll();
        assertStopped(start(BluetoothActivity.class));
        assertEquals(NOT_OFFICIAL, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void musicStopsAtMembershipGate() {
        SystemGrants.grantAll();
        assertStopped(start(MusicActivity.class));
        assertEquals(NO_MEMBERSHIP, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void callsStopAtMembershipGate() {
        SystemGrants.grantAll();
        assertStopped(start(CallActivity.class));
        assertEquals(NO_MEMBERSHIP, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weatherStopsAtMembershipGate() {
        SystemGrants.grantAll();
        assertStopped(start(WeatherActivity.class));
        assertEquals(NO_MEMBERSHIP, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void liveAlertsStopAtMembershipGate() {
        SystemGrants.grantAll();
        assertStopped(start(LiveAlertsActivity.class));
        assertEquals(NO_MEMBERSHIP, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutSystemPermissionsFeatureHostsOpenThePermissionScreen() {
        Class<?>[] hosts = {NotificationActivity.class, MusicActivity.class, CallActivity.class,
                WeatherActivity.class, LiveAlertsActivity.class};
        for (Class<?> host : hosts) {
            resetDebounce();
            Activity activity = start(host.asSubclass(Activity.class));
            assertTrue(host.getSimpleName(), activity.isFinishing());
            assertFalse(PageManager.hasPages(activity));
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(host.getSimpleName(), PermissionActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("cook_feature_gate", next.getStringExtra("imfromact"));
        }
    }

    @Test
    public void eachSystemGrantIsNeededToPassThePermissionGate() {
        // The accessibility switch off, the listener not listed, or one runtime permission denied.
        Runnable[] revokes = {
            () -> android.provider.Settings.Secure.putInt(
                    RuntimeEnvironment.getApplication().getContentResolver(), "accessibility_enabled", 0),
            () -> android.provider.Settings.Secure.putString(
                    RuntimeEnvironment.getApplication().getContentResolver(), "enabled_notification_listeners", ""),
            () -> shadowOf(RuntimeEnvironment.getApplication()).denyPermissions("android.permission.READ_CONTACTS"),
        };
        for (Runnable revoke : revokes) {
            resetDebounce();
            SystemGrants.grantAll();
            revoke.run();
            Activity activity = start(NotificationActivity.class);
            assertTrue(activity.isFinishing());
            assertEquals(PermissionActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
