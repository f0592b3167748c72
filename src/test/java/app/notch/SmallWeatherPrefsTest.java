package app.notch;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import com.zentenix.notchscreenview.service.IslandServiceTest;
import com.zentenix.notchscreenview.service.MyAccesibilityService;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
        controller = IslandServiceTest.connect(true);
        SmallWeatherController weather = MyAccesibilityService.activeNativeWindows().featureController.weatherLifecycle;
        weather.currentSnapshot = null;

        controller.get().getSharedPreferences("time_pref_key", Context.MODE_PRIVATE).edit()
                .putBoolean("key_weather_in_notch", true).commit();

        // The update takes a new settings snapshot for the changed preferences.
        assertNotNull(weather.currentSnapshot);
        // The notch weather's tick then runs on the main thread against the small weather as its
        // model.
        ShadowLooper.idleMainLooper();
        assertSame(weather, WeatherController.weatherModel);
    }

    @Test
    public void theExpandedWeatherPageBindsEveryViewItsControllerLooksUp() throws Exception {
        MyAccesibilityService.instance = null;
        controller = IslandServiceTest.connect(true);
        NativeScene scene = MyAccesibilityService.activeNativeWindows().featureController;
        ExpandedWeatherOwner page = scene.weatherCard;

        page.inflateLayout();
        // The controller looks its views up by name and class and throws on any that is missing or mistyped.
        page.ensureContent();

        assertNotNull(page.contentPresenter);
        assertSame(scene.views.expandedContainer, page.rootLayout.getParent());
    }
}
