/*
 * Decides whether the app may treat battery optimization as lifted, and runs a confirmation flow
 * for devices whose system does not report the exemption. markSettingsLaunch records a pending
 * request with a timestamp before the settings page opens. When the permission activity resumes,
 * onPermissionActivityResumed schedules checkAfterReturn on the main thread, which either finds
 * the system exemption or asks the user in a dialog. A positive answer stores a confirmation tied
 * to the build fingerprint, and isAuthorized accepts either the exemption or that confirmation.
 * State lives in one private preferences file plus two static fields that guard against a second
 * dialog.
 */
package cook.permissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

public final class CookBatteryAuthorization {
    private static final String PREFS = "cook_battery_authorization_v2";
    private static final String KEY_REQUEST_PENDING = "request_pending";
    private static final String KEY_REQUEST_AT = "request_at";
    private static final String KEY_COMPAT_CONFIRMED = "compat_confirmed";
    private static final String KEY_COMPAT_FINGERPRINT = "compat_fingerprint";

    /**
     * Fifteen minutes; an older pending request is dropped without prompting.
     */
    private static final long REQUEST_TIMEOUT_MS = 15 * 60_000L;

    // Minimum time after the settings launch before the confirmation dialog may be shown.
    private static final long MIN_RETURN_WAIT_MS = 900L;

    /**
     * Touched only on the main thread: set before showing and cleared by the buttons, the cancel
     * and dismiss listeners, and the failure path.
     */
    private static boolean dialogShowing;

    // Activity that owns the dialog counted by dialogShowing.
    private static WeakReference<Activity> dialogOwner;

    private CookBatteryAuthorization() {
    }

    public static boolean isAuthorized(Context context) {
        // isIgnoringBatteryOptimizations does not exist before API 23, so older devices count as
        // authorized, as does a null context.
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        return isSystemExempt(context) || isCompatibleConfirmationValid(context);
    }

    public static boolean isSystemExempt(Context context) {
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        // Any failure querying PowerManager counts as not exempt, leaving the manual confirmation
        // as the only way to authorize.
        try {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            return pm != null && pm.isIgnoringBatteryOptimizations(context.getPackageName());
        } catch (Throwable throwable) {
            return false;
        }
    }

    public static void markSettingsLaunch(Context context) {
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        // A new launch erases any earlier manual confirmation, so the user must confirm again if
        // the system still reports no exemption.
        prefs(context).edit()
                .putBoolean(KEY_REQUEST_PENDING, true)
                .putLong(KEY_REQUEST_AT, System.currentTimeMillis())
                .remove(KEY_COMPAT_CONFIRMED)
                .remove(KEY_COMPAT_FINGERPRINT)
                .apply();
    }

    public static void onPermissionActivityResumed(final Activity activity) {
        if (activity == null || activity.isFinishing() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        SharedPreferences prefs = prefs(activity);
        if (!prefs.getBoolean(KEY_REQUEST_PENDING, false)) return;

        long requestedAt = prefs.getLong(KEY_REQUEST_AT, 0L);
        long elapsed = System.currentTimeMillis() - requestedAt;
        // A missing timestamp, a clock that moved backwards or an expired request clears the
        // pending flag with no prompt.
        if (requestedAt <= 0L || elapsed < 0L || elapsed > REQUEST_TIMEOUT_MS) {
            clearPending(activity);
            return;
        }

        // Keeps the check at least MIN_RETURN_WAIT_MS after the launch: resuming 300 ms after it
        // gives a 600 ms delay, while resuming after 2000 ms gives a fixed 250 ms.
        long delay = elapsed >= MIN_RETURN_WAIT_MS ? 250L : MIN_RETURN_WAIT_MS - elapsed;
        // Each resume can post its own check; the pending flag and dialogShowing stop the later
        // ones from repeating the work.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                checkAfterReturn(activity);
            }
        }, delay);
    }

    private static void checkAfterReturn(final Activity activity) {
        // The activity may have finished or been destroyed during the delay; the runnable holds it
        // strongly until it runs.
        if (activity == null
                || activity.isFinishing()
                || activity.isDestroyed()) {
            return;
        }

        SharedPreferences prefs = prefs(activity);
        if (!prefs.getBoolean(KEY_REQUEST_PENDING, false)) return;

        // Rechecked because the delay can push the request past the timeout, or an earlier check
        // may already have cleared it.
        long requestedAt = prefs.getLong(KEY_REQUEST_AT, 0L);
        long elapsed = System.currentTimeMillis() - requestedAt;
        if (requestedAt <= 0L || elapsed < 0L || elapsed > REQUEST_TIMEOUT_MS) {
            clearPending(activity);
            return;
        }

        // The system reports the exemption, so the request ends and the activity is recreated
        // without any dialog.
        if (isSystemExempt(activity)) {
            clearPending(activity);
            activity.recreate();
            return;
        }

        Activity owner = dialogOwner == null ? null : dialogOwner.get();
        // A flag left set by a destroyed or collected owner would block every later dialog, so it
        // is reset.
        if (dialogShowing && (owner == null || owner.isDestroyed())) dialogShowing = false;
        // Also rechecks the minimum wait against the wall clock, since the delay was computed from
        // an earlier reading.
        if (elapsed < MIN_RETURN_WAIT_MS || dialogShowing) return;
        dialogShowing = true;
        dialogOwner = new WeakReference<>(activity);

        try {
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle("确认电池设置")
                    .setMessage("系统没有返回标准的电池白名单状态。\n\n如果您已在系统页选择“不限制”或“允许后台运行”，请确认完成。")
                    .setPositiveButton("已设为不限制", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The confirmation and fingerprint are stored and the pending request
                            // removed before recreation, so the recreated activity finds
                            // isAuthorized true and does not prompt again.
                            confirmCompatibility(activity);
                            dialogShowing = false;
                            if (!activity.isFinishing()) activity.recreate();
                        }
                    })
                    .setNegativeButton("尚未设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining clears only the pending request; no confirmation is
                            // stored, so isAuthorized stays false unless the system reports the
                            // exemption.
                            clearPending(activity);
                            dialogShowing = false;
                            if (!activity.isFinishing()) activity.recreate();
                        }
                    })
                    .create();

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface cancelledDialog) {
                    // Cancelling is handled like declining, except that the activity is not
                    // recreated.
                    clearPending(activity);
                    dialogShowing = false;
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dismissedDialog) {
                    // Dismissal follows every way the dialog closes, so the flag is reset even if
                    // the other listeners did not run.
                    dialogShowing = false;
                }
            });

            dialog.show();
        } catch (Throwable ignored) {
            // If the dialog cannot be built or shown, the request is dropped, so later resumes do
            // not retry it.
            dialogShowing = false;
            clearPending(activity);
        }
    }

    private static void confirmCompatibility(Context context) {
        prefs(context).edit()
                .putBoolean(KEY_COMPAT_CONFIRMED, true)
                .putString(KEY_COMPAT_FINGERPRINT, currentFingerprint())
                .remove(KEY_REQUEST_PENDING)
                .remove(KEY_REQUEST_AT)
                .apply();
    }

    private static boolean isCompatibleConfirmationValid(Context context) {
        SharedPreferences prefs = prefs(context);
        if (!prefs.getBoolean(KEY_COMPAT_CONFIRMED, false)) return false;
        // A confirmation holds only on the build where it was given; once the fingerprint differs,
        // for example after a system update, it is erased and the user must confirm again.
        boolean sameBuild = TextUtils.equals(
                prefs.getString(KEY_COMPAT_FINGERPRINT, ""),
                currentFingerprint()
        );
        if (!sameBuild) {
            prefs.edit()
                    .remove(KEY_COMPAT_CONFIRMED)
                    .remove(KEY_COMPAT_FINGERPRINT)
                    .apply();
        }
        return sameBuild;
    }

    private static String currentFingerprint() {
        String fingerprint = Build.FINGERPRINT;
        // Falls back to Build.DISPLAY, then to a fixed marker, so the value compared is never
        // empty.
        if (!TextUtils.isEmpty(fingerprint)) return fingerprint;
        return TextUtils.isEmpty(Build.DISPLAY) ? "unknown_build" : Build.DISPLAY;
    }

    private static void clearPending(Context context) {
        // Removes only the request keys; a stored confirmation is kept.
        prefs(context).edit()
                .remove(KEY_REQUEST_PENDING)
                .remove(KEY_REQUEST_AT)
                .apply();
    }

    private static SharedPreferences prefs(Context context) {
        // Every method here reads and writes this one private file.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
