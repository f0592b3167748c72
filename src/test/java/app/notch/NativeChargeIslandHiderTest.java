package app.notch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.provider.Settings;
import com.zentenix.notchscreenview.activity.WechatReturnActivityTest;
import com.zentenix.notchscreenview.service.MyAccesibilityService;
import java.lang.reflect.Method;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/** The system island hider: plugging in on a Xiaomi island device swipes the system's charging island away. */
@RunWith(RobolectricTestRunner.class)
public class NativeChargeIslandHiderTest {

    private MyAccesibilityService connectOn(String manufacturer) throws Exception {
        ShadowBuild.setManufacturer(manufacturer);
        Application app = RuntimeEnvironment.getApplication();
        Settings.Global.putInt(app.getContentResolver(), "support_dynamic_island", 1);
        app.getSharedPreferences("cook_system_island_hider", 0).edit()
                .putBoolean("enabled", true).putBoolean("hide_native_charge", true).commit();
        ChargeIslandHelper.onServiceStopped(null);
        MyAccesibilityService service = Robolectric.buildService(MyAccesibilityService.class).create().get();
        Method connected = AccessibilityService.class.getDeclaredMethod("onServiceConnected");
        connected.setAccessible(true);
        connected.invoke(service);
        shadowOf(service).setCanDispatchGestures(true);
        battery(app, 0);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        battery(app, BatteryManager.BATTERY_PLUGGED_AC);
        ShadowLooper.idleMainLooper();
        return service;
    }

    /** The device profile caches the maker it first saw; the next test starts on the default device again. */
    @After
    public void forgetTheMaker() throws Exception {
        WechatReturnActivityTest.redetectDevice();
    }

    private static void battery(Application app, int plugged) {
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_STATUS, plugged != 0
                        ? BatteryManager.BATTERY_STATUS_CHARGING : BatteryManager.BATTERY_STATUS_DISCHARGING));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void pluggingInOnAXiaomiIslandSwipesTheSystemChargingIslandAway() throws Exception {
        MyAccesibilityService service = connectOn("Xiaomi");
        assertEquals(1, shadowOf(service).getGesturesDispatched().size());
    }

    @Test
    public void otherMakersKeepTheirChargingIsland() throws Exception {
        MyAccesibilityService service = connectOn("Google");
        assertEquals(0, shadowOf(service).getGesturesDispatched().size());
    }
}
