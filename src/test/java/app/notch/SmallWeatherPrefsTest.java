package app.notch;

import static org.junit.Assert.assertNotNull;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.SharedPreferences;
import com.zentenix.notchscreenview.service.MyAccesibilityService;
import java.lang.reflect.Method;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/** The island's small weather follows its preferences while the accessibility service runs. */
@RunWith(RobolectricTestRunner.class)
public class SmallWeatherPrefsTest {
    private ServiceController<MyAccesibilityService> controller;

    @After
    public void stop() {
        if (controller != null) {
            controller.destroy();
        }
    }

    @Test
    public void aWeatherSettingChangeRunsTheSmallWeatherUpdate() throws Exception {
        MyAccesibilityService.instance = null;
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("mySmartPreference", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("isIslandEnabled", true).commit();
        controller = Robolectric.buildService(MyAccesibilityService.class).create().bind();
        Method connected = AccessibilityService.class.getDeclaredMethod("onServiceConnected");
        connected.setAccessible(true);
        connected.invoke(controller.get());
        ShadowLooper.idleMainLooper();
        SmallWeatherController weather = MyAccesibilityService.activeNativeWindows().featureController.weatherLifecycle;
        weather.currentSnapshot = null;

        controller.get().getSharedPreferences("time_pref_key", Context.MODE_PRIVATE).edit()
                .putBoolean("key_weather_in_notch", true).commit();

        // The update takes a new settings snapshot for the changed preferences.
        assertNotNull(weather.currentSnapshot);
    }
}
