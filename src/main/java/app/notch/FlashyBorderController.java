package app.notch;

import android.content.Context;
import android.os.UserManager;

import com.zentenix.notchscreenview.service.MyAccesibilityService;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Process-wide state of the flashy border: the current session (attached to the accessibility
 * service), its overlay, and the time of the first enabled check.
 */
public final class FlashyBorderController {
    public static final AtomicLong sequence = new AtomicLong();
    public static final AtomicReference overlay = new AtomicReference();
    public static final AtomicLong startTime = new AtomicLong();
    public static volatile BorderSession session;

    private FlashyBorderController() {
    }

    /**
     * Starts a new session on the service, reading the border settings from "time_pref_key" (from
     * device-protected storage until the user unlocks). With show, the session's overlay is
     * recorded as shown; otherwise any earlier overlay is dropped.
     */
    public static synchronized void attach(MyAccesibilityService service, boolean show) {
        UserManager userManager = service.getSystemService(UserManager.class);
        Context storage = userManager != null && userManager.isUserUnlocked()
                ? service : service.createDeviceProtectedStorageContext();
        BorderSession next = new BorderSession(sequence.incrementAndGet(), service,
                storage.getSharedPreferences("time_pref_key", 0));
        session = next;
        startTime.set(0L);
        if (show) {
            BorderOverlay shown = new BorderOverlay(next);
            shown.shown = true;
            shown.visible = true;
            overlay.set(shown);
        } else {
            overlay.set(null);
        }
    }
}
