package app.notch;

import android.os.Looper;

/**
 * Keeps the charging alert in step with its setting: refresh() re-reads whether the small
 * charging popup is on, and update() drops an alert that may no longer show (setting off or
 * unplugged). Runs on the main thread, from construction until close().
 */
public final class ChargingController implements AutoCloseable {
    public final IslandContext context;
    public boolean started;
    public boolean released;
    /** The small charging popup setting, as last read. */
    public boolean enabled;

    public ChargingController(IslandContext context) {
        this.context = context;
        this.enabled = context.getPrefBoolean("key_small_charging_connect_popup", false);
        this.started = true;
    }

    public static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Charging state requires Main");
        }
    }

    public final void refresh() {
        checkMainThread();
        if (!this.started || this.released) {
            return;
        }
        this.enabled = this.context.getPrefBoolean("key_small_charging_connect_popup", false);
        update();
    }

    public final void update() {
        checkMainThread();
        ChargingAlertController alerts = this.context.sourceOwner;
        if (!this.started || this.released || alerts == null) {
            return;
        }
        if (alerts.alertKind != 0 && (!this.enabled || !alerts.plugged)) {
            alerts.dismissAlert();
        }
    }

    @Override
    public final void close() {
        this.released = true;
        this.started = false;
    }
}
