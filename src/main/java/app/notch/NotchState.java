package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;

/**
 * Screen and lock state of the island. Each screen event advances lastShownAt; a status task
 * posted by postStateChange acts only while its stamp is still the latest.
 */
public final class NotchState {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Stamp of the latest screen event or refresh.
     */
    public static long lastShownAt;
    /**
     * Set by a screen event and cleared once a status task resolves the unlocked state; while it
     * is set the lock screen hosts the island.
     */
    public static boolean lockShown;
    /**
     * Set while a forced presentation holds the island.
     */
    public static boolean suppressed;
    /**
     * Stamp of the last user-requested sync, so each stamp syncs once.
     */
    public static long lastSync;

    private NotchState() {
    }

    public static boolean isSuppressed() {
        return suppressed;
    }

    public static boolean isCurrentHost() {
        return lockShown;
    }

    /**
     * A screen change is still unresolved although the keyguard is already gone.
     */
    public static boolean isUnlocking() {
        return lockShown && !isKeyguardLocked(NotchOrientation.accessibilityService);
    }

    /**
     * The island stays hidden for a missing context and while the screen is not interactive.
     */
    public static boolean shouldSuppress(Context context) {
        if (context == null) {
            return true;
        }
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return power != null && !power.isInteractive();
    }

    /**
     * Drops every status task posted before this call and re-reads the lock state.
     */
    public static void refreshState() {
        lastShownAt++;
        lockShown = isKeyguardLocked(NotchOrientation.accessibilityService);
    }

    /**
     * Posts a status update for the current stamp; fromUser also runs a preview sync once.
     */
    public static void postStateChange(boolean fromUser) {
        AccessibilityService service = NotchOrientation.accessibilityService;
        if (service == null) {
            return;
        }
        mainHandler.post(new ServiceStatusTask(lastShownAt, service, fromUser, 0));
    }

    /**
     * Pairs the resident scroller with the mode: "service" when the task's service is not the
     * current one, "locked" while the keyguard is up, else "unlocked".
     */
    public static NotchBinding resolveState(AccessibilityService service, AccessibilityService current) {
        String mode;
        if (service == null || service != current) {
            mode = "service";
        } else if (isKeyguardLocked(service)) {
            mode = "locked";
        } else {
            mode = "unlocked";
        }
        return new NotchBinding(Preconditions.getResidentScroller(), 0, mode);
    }

    public static <T extends View> T findView(View root, int id, Class<T> type) {
        if (root == null) {
            return null;
        }
        View view = root.findViewById(id);
        return type.isInstance(view) ? type.cast(view) : null;
    }

    private static boolean isKeyguardLocked(Context context) {
        if (context == null) {
            return false;
        }
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguard != null && keyguard.isKeyguardLocked();
    }
}
