/*
 * Records configuration and memory events as crash-diagnostic breadcrumbs and keeps the latest
 * trim level.
 */
package app.notch;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

public final class SystemEventLogger implements ComponentCallbacks2 {
    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        CrashDiagnostics.recordBreadcrumb("system", "CONFIGURATION_CHANGED");
    }

    @Override
    public final void onLowMemory() {
        // 80 is the value of TRIM_MEMORY_COMPLETE, so low memory is stored as the highest trim
        // level.
        CrashDiagnostics.lastTrimLevel = 80;
        CrashDiagnostics.recordBreadcrumb("memory", "LOW_MEMORY");
    }

    @Override
    public final void onTrimMemory(int level) {
        CrashDiagnostics.lastTrimLevel = level;
        // Levels below 10 are stored but not logged; level 20 logs TRIM_MEMORY_20.
        if (level >= 10) {
            CrashDiagnostics.recordBreadcrumb("memory", "TRIM_MEMORY_" + level);
        }
    }
}
