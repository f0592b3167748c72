/*
 * Handles a click by calling a PanelCallbacks host and a NotchSettings in one of two orders. Mode
 * 0 calls onOpen and then dismisses the dialog. Any other mode dismisses the dialog first and then
 * calls onClose.
 */
package app.notch;

import android.view.View;

public final class ButtonClickListener implements View.OnClickListener {
    public final int mode;
    public final PanelCallbacks host;
    public final NotchSettings action;

    /**
     * The argument order alone picks the mode, so swapping the two arguments turns an open
     * listener into a close one.
     */
    public ButtonClickListener(PanelCallbacks panelCallbacks, NotchSettings notchSettings) {
        this.mode = 0;
        this.host = panelCallbacks;
        this.action = notchSettings;
    }

    public ButtonClickListener(NotchSettings notchSettings, PanelCallbacks panelCallbacks) {
        this.mode = 1;
        this.action = notchSettings;
        this.host = panelCallbacks;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                this.host.onOpen();
                this.action.dismissDialog();
                return;
            default:
                this.action.dismissDialog();
                this.host.onClose();
                return;
        }
    }
}
