package cook.bootstrap;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.notch.CrashDiagnostics;
import app.notch.CrashHandler;
import com.zentenix.notchscreenview.activity.SplashActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CookApplicationTest {

    @Test
    public void theApplicationInstallsCrashDiagnosticsAndTheSplashStartsUnderIt() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CookApplication);
        assertSame(RuntimeEnvironment.getApplication(), CrashDiagnostics.appContext);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);

        try (ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup()) {
            SplashActivity splash = controller.get();
            assertTrue(splash.resumed);
            assertTrue(splash.animator != null);
        }
    }
}
