/*
 * Runnable for a charging notch controller. Mode 0 throws IllegalStateException naming the
 * charging view's last load error. Any other mode is a refresh step: it stops when the controller
 * is not animating or is closed, resets the controller when the animation is not shown, and sends
 * a battery reading to the listener while the screen is on. While animating, it then reposts
 * owner.refreshTask.
 */
package app.notch;

import android.os.Handler;
import android.os.PowerManager;

public final class ScreenWatchdog implements Runnable {
    public final int kind;
    public final ChargingNotchController owner;

    public ScreenWatchdog(ChargingNotchController owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
            ChargingNotchController outer = owner;
            outer.getClass();
            throw new IllegalStateException(
                    "Native charging continuation/first-render ACK unavailable after 8000ms; load="
                            + outer.chargingView.getLastLoadError());
            default:
            if (!owner.animating || owner.closed) return;
            if (!owner.isAnimationShown()) {
                owner.reset();
                return;
            }
            PowerManager pm = owner.host.service.getSystemService(PowerManager.class);
            boolean screenOn = pm == null || pm.isInteractive();
            if (screenOn) {
                BatterySnapshot state = owner.readBattery();
                CallbackDispatcher retry = owner.listener;
                if (retry != null && state != null) {
                    retry.accept(state);
                }
            }

            if (owner.animating) {
                Handler handler = owner.handler;
                Runnable refreshTask = owner.refreshTask;
                // Repeats every 1000 ms with the screen on and every 5000 ms with it off; a
                // missing PowerManager counts as on.
                long delayMs = screenOn ? 1000L : 5000L;
                handler.postDelayed(refreshTask, delayMs);
            }
        }
    }
}
