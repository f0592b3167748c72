package cook.bootstrap;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import app.notch.BreadcrumbSnapshot;
import app.notch.CrashDiagnostics;
import app.notch.CrashHandler;
import app.notch.CrashReportStore;
import app.notch.DeferredAction;
import app.notch.EffectSafetyTracker;
import app.notch.SystemEventLogger;
import app.notch.ViewEffectUtils;

import java.io.File;

/**
 * The process's Application: sets up crash diagnostics (breadcrumbs, uncaught-exception reports,
 * earlier process-exit reports) before any activity or service runs.
 */
public final class CookApplication extends Application {

    private static final String PREFS = "cook_crash_diagnostics";
    private static final String REPORT_DIR = "cook_crash_reports";

    @Override
    public void onCreate() {
        super.onCreate();
        ViewEffectUtils.init(this);
        installCrashDiagnostics();
    }

    private void installCrashDiagnostics() {
        // Set up once per process.
        if (!CrashDiagnostics.INITIALIZED.compareAndSet(false, true)) {
            return;
        }
        SharedPreferences preferences = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The previous run must be read before onProcessStart overwrites the same keys.
        BreadcrumbSnapshot previousRun = BreadcrumbSnapshot.fromPreferences(preferences);
        CrashDiagnostics.rapidLaunchCount =
                CrashDiagnostics.countRecentLaunches(preferences, System.currentTimeMillis());
        CrashDiagnostics.reportStore = new CrashReportStore(new File(getFilesDir(), REPORT_DIR));
        CrashDiagnostics.appContext = this;
        CrashDiagnostics.onProcessStart(preferences);

        registerActivityLifecycleCallbacks(new EffectSafetyTracker(0));
        registerActivityLifecycleCallbacks(new EffectSafetyTracker(1));
        registerComponentCallbacks(new SystemEventLogger());

        Thread.setDefaultUncaughtExceptionHandler(
                new CrashHandler(Thread.getDefaultUncaughtExceptionHandler()));

        // Collects earlier process exits, then uploads the queue; the action sleeps first, so it
        // runs on its own low-priority thread.
        Thread worker = new Thread(new DeferredAction(previousRun, 20), "cook-crash-upload");
        worker.setPriority(Thread.MIN_PRIORITY);
        worker.start();
    }
}
