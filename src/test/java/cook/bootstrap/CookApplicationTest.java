package cook.bootstrap;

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
        // set up once per process (the test JVM may have started an earlier Application)
        assertTrue(CrashDiagnostics.appContext instanceof CookApplication);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);

        try (ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup()) {
            SplashActivity splash = controller.get();
            assertTrue(splash.resumed);
            assertTrue(splash.animator != null);
        }
    }
}
