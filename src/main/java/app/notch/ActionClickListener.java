/*
 * Runs one of several standby or settings actions on its StandByBinder owner when clicked, with
 * the action picked by a mode fixed at construction. Every branch does nothing while owner.bound
 * is set. The owner's host chain, clock style and settings are read at click time, so the listener
 * acts on whatever they hold when the view is tapped.
 */
package app.notch;

import android.view.View;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick. Modes 0 to 5 have their own cases, and any other value takes
     * the default, which behaves like modes 4 and 5.
     */
    public final int mode;
    public final StandByBinder owner;

    public ActionClickListener(StandByBinder standByBinder, int i) {
        this.mode = i;
        this.owner = standByBinder;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                if (!this.owner.bound) {
                    // Only mode 0 passes true here. Modes 4, 5 and the default pass false for the
                    // same clock style.
                    this.owner.host.host.settings.scheduleSettingsRestore(this.owner.clockStyle, true);
                    return;
                }
                return;
            case 1:
                if (this.owner.bound) {
                    return;
                }
                this.owner.host.scheduleStandby(true);
                return;
            case 2:
                if (this.owner.bound) {
                    return;
                }
                this.owner.host.scheduleStandby(true);
                return;
            case 3:
                if (!this.owner.bound) {
                    CallOverlay callOverlay = this.owner.host;
                    SceneSession sceneSession = callOverlay.host.settings;
                    ClockFaceType clockStyle = this.owner.clockStyle;
                    // Mode 3 asks the settings session to dismiss instead, handing it a
                    // CallbackDispatcher3 built on the call overlay.
                    sceneSession.dismissAttempt(clockStyle, new CallbackDispatcher3(callOverlay, 1));
                    return;
                }
                return;
            case 4:
                if (this.owner.bound) {
                    return;
                }
                this.owner.host.host.settings.scheduleSettingsRestore(this.owner.clockStyle, false);
                return;
            case 5:
                if (this.owner.bound) {
                    return;
                }
                this.owner.host.host.settings.scheduleSettingsRestore(this.owner.clockStyle, false);
                return;
            default:
                if (this.owner.bound) {
                    return;
                }
                this.owner.host.host.settings.scheduleSettingsRestore(this.owner.clockStyle, false);
                return;
        }
    }
}
