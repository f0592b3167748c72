/*
 * Three polling loops for DisablePopups, chosen by mode, each re-posting itself on the owner's
 * main handler. Each loop stops once the UI can no longer be updated or its flag is cleared.
 */
package app.notch;

public final class PollRunnable implements Runnable {
    public final DisablePopups owner;
    public final int mode;

    public PollRunnable(DisablePopups owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Checks access every second. On a grant it clears awaitingAccess, cancels all pending
        // work and refreshes the permission UI.
        if (mode == 0) {
            DisablePopups o = owner;
            if (o.canUpdateUi() && o.awaitingAccess) {
                if (o.hasAccess()) {
                    o.awaitingAccess = false;
                    o.cancelAll();
                    o.refreshPermissionUi();
                } else {
                    o.mainHandler.postDelayed(this, 1000L);
                }
            }
        } else if (mode == 1) {
            DisablePopups o = owner;
            if (!o.canUpdateUi() || !o.awaitingAccess || !o.startTimerArmed) return;
            // Re-posted before the checks, so the 15-second cycle continues whether it retries or
            // requests association.
            o.mainHandler.postDelayed(this, 15000L);
            if (!o.isLocationOn() || !DisablePopups.isBluetoothOn()) {
                o.scheduleRetry();
                return;
            }
            o.requestAssociation();
        } else {
            // While the reminder shows, it pushes the current location and Bluetooth state into
            // the open switch dialog every second. It dismisses the dialog once both are on.
            DisablePopups o = owner;
            if (!o.canUpdateUi() || !o.reminderShown) return;
            AnimState state = new AnimState(o.isLocationOn(), DisablePopups.isBluetoothOn());
            CookSettingsController c = o.flow;
            if (c.pending != null && !c.isActivityGone()) {
                SwitchDialogHolder sh = (SwitchDialogHolder) c.pending;
                sh.bind(state);
                Lifecycle host = sh.host;
                if (host != null) {
                    AnimState current = sh.state;
                    if (current.first && current.second) {
                        sh.dismissDialog();
                        host.onDismiss();
                    }
                }
            }
            // Checked again after the dialog work, so the loop ends if reminderShown was cleared
            // in the meantime.
            if (o.reminderShown) o.mainHandler.postDelayed(this, 1000L);
        }
    }
}
