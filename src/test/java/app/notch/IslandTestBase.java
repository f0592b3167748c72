package app.notch;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.MotionEvent;
import android.os.SystemClock;
import android.Manifest;
import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.telecom.Call;
import android.telephony.TelephonyManager;
import com.zentenix.notchscreenview.service.FloatingCallScreeningService;
import com.zentenix.notchscreenview.service.MyAccesibilityService;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Starts the island as the system would (switch on, service connected) and tears it down after each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class IslandTestBase {
    protected Context app;
    protected ServiceController<MyAccesibilityService> controller;
    protected NativeScene scene;

    static Intent battery(int level, int plugged, int status) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_STATUS, status);
    }

    /** Lets the island's background steps finish and runs what they post to the main thread. */
    static void idle() {
        for (int i = 0; i < 8; i++) {
            try {
                Thread.sleep(80);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }
    }

    /** A short tap (down, then up 40 ms later) on the island view. */
    public static void tap(View island) {
        long down = SystemClock.uptimeMillis();
        island.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        island.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** Runs the main looper in small steps until done holds (or about 4 s pass). */
    static void idleUntil(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(80);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        }
    }

    @Before
    public void startIsland() throws Exception {
        // Statics a previous test's application may have left behind.
        MyAccesibilityService.instance = null;
        CompatHelper.timePrefs = null;
        FloatingCallScreeningService.phoneNumber = null;
        FloatingCallScreeningService.activeNumber = null;
        FloatingCallScreeningService.isScreening = false;
        FloatingCallScreeningService.listeners = null;
        app = RuntimeEnvironment.getApplication();
        // Frames come as the clock advances (idle() moves it on), as on a device, not at once on
        // each post: while a page shows, the island polls the side windows frame by frame, which
        // would keep an idling main looper busy for good.
        ShadowChoreographer.setPaused(true);
        app.getSharedPreferences("mySmartPreference", 0).edit().putBoolean("isIslandEnabled", true)
                .putBoolean("isCallEnabled", true).commit();
        beforeStart();
        // The call island follows the phone state once the user granted it.
        shadowOf((Application) app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // A device always has the sticky battery broadcast: unplugged at 57 %.
        app.sendStickyBroadcast(battery(57, 0, BatteryManager.BATTERY_STATUS_DISCHARGING));
        controller = Robolectric.buildService(MyAccesibilityService.class).create().bind();
        Method connected = AccessibilityService.class.getDeclaredMethod("onServiceConnected");
        connected.setAccessible(true);
        connected.invoke(controller.get());
        idle();
        assertTrue("island windows attached", MyAccesibilityService.hasLiveWindows());
        scene = MyAccesibilityService.activeNativeWindows().featureController;
    }

    /** Settings a test needs before the island starts (some are read once, when it starts). */
    protected void beforeStart() {
    }

    @After
    public void stopIsland() {
        controller.destroy();
        ShadowLooper.idleMainLooper();
    }

    /** The details the system hands the screening service for a call from handle in direction. */
    public static Call.Details callDetails(String handle, int direction) throws Exception {
        Constructor<?> constructor = Call.Details.class.getDeclaredConstructors()[0];
        constructor.setAccessible(true);
        Class<?>[] types = constructor.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            args[i] = types[i] == int.class ? 0 : types[i] == long.class ? 0L : types[i] == boolean.class ? false : null;
        }
        Call.Details details = (Call.Details) constructor.newInstance(args);
        ReflectionHelpers.setField(details, "mHandle", handle == null ? null : Uri.parse(handle));
        ReflectionHelpers.setField(details, "mCallDirection", direction);
        return details;
    }

    /** Installs a launchable app with its label, as the package manager lists it. */
    static void install(String pkg, String label) {
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** An incoming call: screened first (as the system does before ringing), then ringing. */
    void ring(String handle) throws Exception {
        FloatingCallScreeningService screening = Robolectric.buildService(FloatingCallScreeningService.class).create().get();
        screening.onScreenCall(callDetails(handle, Call.Details.DIRECTION_INCOMING));
        idle();
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING, "");
        idle();
    }
}
