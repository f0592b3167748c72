/*
 * One click-listener type whose mode selects the action. Mode 0 dismisses the owner's dialog and
 * then calls the host's onClick. Mode 1 calls onHide unless state.first is set. Any other mode
 * calls onShow unless state.second is set. A null host turns every mode into a no-op apart from
 * the dismissal.
 */
package app.notch;

import android.view.View;

public final class NotchClickListener implements View.OnClickListener {
    public final int mode;
    public final SwitchDialogHolder owner;

    public NotchClickListener(SwitchDialogHolder owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                SwitchDialogHolder owner = this.owner;
                // The host is read before dismissDialog runs, so the listener notified is the one
                // present when the click arrived.
                Lifecycle listener = owner.host;
                owner.dismissDialog();
                if (listener != null)
                    listener.onClick();
                return;
            case 1:
                SwitchDialogHolder owner2 = this.owner;
                Lifecycle listener2 = owner2.host;
                // An enabled first or second setting suppresses the matching callback. A null listener
                // makes the click do nothing.
                if (listener2 != null && !owner2.state.first)
                    listener2.onHide();
                return;
            default:
                SwitchDialogHolder owner3 = this.owner;
                Lifecycle listener3 = owner3.host;
                if (listener3 != null && !owner3.state.second)
                    listener3.onShow();
                return;
        }
    }
}
