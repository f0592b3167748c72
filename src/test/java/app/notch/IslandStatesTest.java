package app.notch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mockStatic;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityWindowInfo;
import android.widget.TextView;
import com.airbnb.lottie.LottieAnimationView;
import com.zentenix.notchscreenview.service.FloatingNotifService;
import com.zentenix.notchscreenview.service.MyAccesibilityService;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The island's states: lock, unlock and face unlock, standby, steps, idle hide and the member offer. */
public class IslandStatesTest extends IslandTestBase {
    private CameraManager cameras;

    /**
     * A front camera, there before the island starts looking for cameras; the notification island
     * on, small pages only (notif_2).
     */
    @Before
    @Override
    public void startIsland() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("mySmartPreference", 0).edit()
                .putBoolean("isNotifEnabled", true).putString("notif_style", "notif_2").commit();
        cameras = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(front).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        shadowOf(front).set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, new int[0]);
        shadowOf(cameras).addCamera("1", front);
        super.startIsland();
    }

    /**
     * The screen comes back on, unlocked, before the island stops: the screen state the island
     * keeps process-wide (statics) is not the next test's.
     */
    @After
    @Override
    public void stopIsland() {
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(true);
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(false);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceLocked(false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        super.stopIsland();
    }

    /** A secure device whose lock screen is up (locked) or gone (unlocked). */
    void setLocked(boolean locked) {
        KeyguardManager keyguard = app.getSystemService(KeyguardManager.class);
        shadowOf(keyguard).setIsDeviceSecure(true);
        shadowOf(keyguard).setKeyguardLocked(locked);
        shadowOf(keyguard).setIsDeviceLocked(locked);
    }

    /** Locks the device and turns the screen off and on again. */
    void screenOnLocked() {
        setLocked(true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
    }

    @Test
    public void thePadlockShowsLockedAndTheUnlockAnimationPlaysAndEnds() {
        // The system shows the island's small window (Robolectric leaves added windows hidden),
        // so its animations run.
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.callInstanceMethod(scene.views.realSmallLayout,
                "getViewRootImpl"), "dispatchAppVisibility", ClassParameter.from(boolean.class, true));
        screenOnLocked();
        ViewSlot padlock = scene.state.smallSlot(NotchLayoutType.SCREEN_LOCK);
        assertEquals(View.VISIBLE, padlock.visibility);
        assertEquals(View.VISIBLE, padlock.view.getVisibility());

        setLocked(false);
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        ShadowLooper.idleMainLooper(350, TimeUnit.MILLISECONDS);
        LottieAnimationView unlock = (LottieAnimationView) scene.state.smallSlot(NotchLayoutType.FACE_UNLOCK_ANIMATION).view;
        assertEquals(View.VISIBLE, unlock.getVisibility());
        assertTrue("unlock animation plays", unlock.isAnimating());
        idle();
        assertEquals(View.GONE, unlock.getVisibility());
        assertEquals(View.GONE, padlock.view.getVisibility());
        assertEquals(View.GONE, padlock.visibility);
    }

    @Test
    public void theFrontCameraInUseWhileLockedShowsTheFaceUnlockPage() throws Exception {
        // Face unlock in the island stands behind the feature lease (checkCached -1), answered here.
        try (MockedStatic<SettingsHelper> lease = mockStatic(SettingsHelper.class, CALLS_REAL_METHODS)) {
            lease.when(() -> SettingsHelper.checkCached(any(Context.class), eq(-1))).thenReturn(true);
            screenOnLocked();
            // The face check opens the front camera, and the face unlocks the device.
            shadowOf(cameras).removeCamera("1");
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            setLocked(false);
            // The page shows within a second (and ends three seconds later).
            for (int i = 0; i < 10; i++) {
                Thread.sleep(30);
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            }
            assertEquals(View.VISIBLE, scene.state.expandedSlot(LayoutType.FACE_UNLOCK).visibility);
            assertEquals(View.VISIBLE, scene.timerOwner.notchView.getVisibility());
            assertTrue("face animation plays", scene.timerOwner.animating);
        }
    }

    @Test
    public void aNeverMemberReachingTheHomeScreenSeesTheOfferPill() {
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.example.launcher";
        home.activityInfo.name = "Home";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        // The launcher's window comes to the front.
        AccessibilityWindowInfo window = AccessibilityWindowInfo.obtain();
        shadowOf(window).setType(AccessibilityWindowInfo.TYPE_APPLICATION);
        shadowOf(window).setId(5);
        shadowOf(window).setActive(true);
        shadowOf(controller.get()).setWindows(List.of(window));
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.example.launcher");
        ReflectionHelpers.callInstanceMethod(event, "setWindowId", ClassParameter.from(int.class, 5));
        controller.get().onAccessibilityEvent(event);
        idle();
        ViewSlot offer = scene.state.smallSlot(NotchLayoutType.MEMBER_OFFER);
        assertEquals(View.VISIBLE, offer.visibility);
        assertEquals(View.VISIBLE, offer.view.getVisibility());
        assertEquals("会员", ((TextView) ((ViewGroup) offer.view).getChildAt(1)).getText().toString());
        // It grants nothing: the device is still no member.
        assertFalse(DeviceIdentity.isMembershipActive(app));
    }

    /** Standby on (its quick settings switch), the screen off and locked, then the charger plugged in. */
    void chargeLockedWithStandby() {
        app.getSharedPreferences("time_pref_key", 0).edit().putBoolean("enable_stand_by_mode", true).commit();
        setLocked(true);
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        app.sendStickyBroadcast(battery(57, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING));
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle();
    }

    @Test
    public void chargingLockedWithStandbyOnShowsTheStandbyClock() {
        chargeLockedWithStandby();
        // The digital face unless the analog one was chosen (enable_stand_by_mode_number).
        ViewSlot standby = scene.state.expandedSlot(LayoutType.DIGITAL_STANDBY);
        assertEquals(View.VISIBLE, standby.visibility);
        assertTrue(standby.view.isShown());
        assertTrue(standby.view.findViewById(com.telrevia.cook.R.id.clockStandbyDigital).isShown());
    }

    @Test
    public void stepEventsShowTheStepCount() {
        app.getSharedPreferences("time_pref_key", 0).edit().putBoolean("key_show_stepsCount", true).commit();
        shadowOf((Application) app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        SensorManager sensors = app.getSystemService(SensorManager.class);
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors).addSensor(counter);
        chargeLockedWithStandby();
        // The sensor's running total: the first reading of the day is the baseline.
        for (float total : new float[]{1000f, 1012f}) {
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(counter).setValues(new float[]{total}).build());
        }
        idle();
        TextView steps = scene.state.expandedSlot(LayoutType.DIGITAL_STANDBY).view
                .findViewById(com.telrevia.cook.R.id.txtStepCountDigital);
        assertEquals("12", steps.getText().toString());
        assertTrue(steps.isShown());
    }

    @Test
    public void idleHideHidesTheIslandAndANewNotificationBringsItBack() {
        // Auto hide after a second (its settings row); the hide stands behind the feature lease
        // (checkAllowed 5), answered here.
        app.getSharedPreferences("time_pref_key", 0).edit().putBoolean("key_auto_hide_at_unused", true)
                .putLong("key_auto_hide_after", 1000L).commit();
        NativeWindowOwner owner = scene.config;
        try (MockedStatic<SettingsHelper> lease = mockStatic(SettingsHelper.class, CALLS_REAL_METHODS)) {
            lease.when(() -> SettingsHelper.checkAllowed(any(Context.class), eq(5))).thenReturn(true);
            scene.idleTimer.requestHideCheck();
            idle();
            // Hidden: the island shrinks into the camera cutout.
            assertEquals(-2, owner.notchState);
            assertEquals(owner.computeCircleSize(), owner.views.emptyIcon.getLayoutParams().width);

            ServiceController<FloatingNotifService> listener = Robolectric.buildService(FloatingNotifService.class).create();
            listener.get().onListenerConnected();
            Notification notification = new Notification.Builder(app, "chat").setContentTitle("Hello island").setContentText("Body text")
                    .setSmallIcon(android.R.drawable.ic_dialog_info).build();
            listener.get().onNotificationPosted(new StatusBarNotification("com.example.chat", "com.example.chat", 7,
                    null, 0, 0, notification, Process.myUserHandle(), null, System.currentTimeMillis()), null);
            idle();
            listener.destroy();
        }
        assertTrue(owner.notchState >= 0);
        assertEquals(View.VISIBLE, scene.state.smallSlot(NotchLayoutType.NOTIFICATION).visibility);
        assertTrue(scene.state.smallSlot(NotchLayoutType.NOTIFICATION).view.isShown());
    }

    @Test
    public void aSavedTripleIslandWithoutTheMultipleNotchLeavesTheSideTilesHidden() {
        // The triple island stored on while the multiple notch is off puts the side
        // windows in standby; with no small page in the scroller they stay hidden, the island shown.
        NativeWindowOwner owner = scene.config;
        assertEquals(0, owner.views.smallScroller.visiblePages.size());
        app.getSharedPreferences("time_pref_key", 0).edit().putBoolean("cook_triple_island_enabled_v1", true)
                .putBoolean("key_multiple_notch", false).commit();
        idle();
        assertTrue(MyAccesibilityService.hasLiveWindows());
        assertEquals("hidden", owner.overlayController.lastState);
        assertTrue(owner.views.realCollapsedLayout.isShown());
    }
}
