/*
 * schedule warms up the accessibility service companion and posts two checks on the main looper:
 * one after 500 ms that only refreshes state and one after 1800 ms that may retry. Each check
 * pushes service, permission and overlay state into MainActivity.applyRecoveredState, then may ask
 * the running service to redo island initialization. retryStarted is a process-wide static shared
 * by every activity and is reset once an island view exists. schedulePermission posts two
 * permission-completion retries, at 1800 ms and 3500 ms.
 */
package cook.ios27;

import access.OverlayAccessGate;
import access.ServiceAccessGate;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zentenix.notchscreenview.activity.MainActivity;
import com.zentenix.notchscreenview.activity.PermissionActivity;
import com.zentenix.notchscreenview.helpers.PermissionHelper;
import com.zentenix.notchscreenview.service.MyAccesibilityService;

/**
 * Re-checks the accessibility service and overlay state shortly after launch and
 * retries the island setup once per process when it is still missing.
 */
public final class CookFirstLaunchRecovery {
    /**
     * Touched only from main-looper callbacks; it is cleared whenever the island view is present,
     * so a later loss of the island can be retried again.
     */
    private static boolean retryStarted;

    private CookFirstLaunchRecovery() {
    }

    /**
     * The recovered state is applied on every call, retry or not; any exception, including from
     * the gates or the service, is logged and swallowed.
     */
    public static void run(MainActivity activity, boolean allowRetry) {
        try {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            MainActivity.applyRecoveredState(
                    activity,
                    ServiceAccessGate.Companion.isAllowed(activity),
                    PermissionHelper.Companion.hasPermissions(activity),
                    OverlayAccessGate.Companion.isOverlayAllowed(activity.getApplicationContext())
            );

            if (!allowRetry) {
                return;
            }
            MyAccesibilityService.ServiceCompanion companion =
                    MyAccesibilityService.Companion;
            MyAccesibilityService service = companion.currentService();
            if (service == null) {
                return;
            }
            // An existing island view means nothing needs recovering, so the once-per-process flag
            // is reset.
            if (companion.islandView() != null) {
                retryStarted = false;
                return;
            }
            if (retryStarted) {
                return;
            }
            // Retry at most once per process, and only when the overlay is allowed.
            Context applicationContext = activity.getApplicationContext();
            if (!OverlayAccessGate.Companion.isOverlayAllowed(applicationContext)) {
                return;
            }
            // The flag is set before the call, so a call that throws still uses up the single
            // retry.
            retryStarted = true;
            service.cookRetryIslandInitialization();
            Log.i("CookFirstLaunch", "Recovered delayed accessibility overlay initialization");
        } catch (Throwable error) {
            Log.w("CookFirstLaunch", "First-launch recovery check failed", error);
        }
    }

    public static void schedule(MainActivity activity) {
        if (activity == null) {
            return;
        }
        try {
            Context applicationContext = activity.getApplicationContext();
            MyAccesibilityService.Companion.warmUp(applicationContext);

            Handler handler = new Handler(Looper.getMainLooper());
            // Both runnables hold the activity and rely on the isFinishing check in run to skip
            // work after it closes.
            handler.postDelayed(new CookFirstLaunchRecovery$1(activity, false), 500L);
            handler.postDelayed(new CookFirstLaunchRecovery$1(activity, true), 1800L);
        } catch (Throwable ignored) {
            // Recovery failures are ignored.
        }
    }

    public static void schedulePermission(PermissionActivity activity) {
        if (activity == null) {
            return;
        }
        try {
            Handler handler = new Handler(Looper.getMainLooper());
            // Both retries always run; this class applies no guard between them.
            handler.postDelayed(new CookFirstLaunchRecovery$2(activity), 1800L);
            handler.postDelayed(new CookFirstLaunchRecovery$2(activity), 3500L);
        } catch (Throwable ignored) {
            // Recovery failures are ignored.
        }
    }
}
