/*
 * Cancel handler for a settings dialog: on cancel it calls the controller's isActivityGone only if
 * the dialog still belongs to the controller's current settings.
 */
package app.notch;

import android.content.DialogInterface;

public final class DialogCancelListener2 implements DialogInterface.OnCancelListener {
    public final CookSettingsController owner;
    public final NotchSettings expectedHolder;

    public DialogCancelListener2(CookSettingsController owner, NotchSettings expectedHolder, ConfigAction expectedState) {
        this.owner = owner;
        this.expectedHolder = expectedHolder;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        CookSettingsController controller = owner;
        // Identity check: a newer settings object on the controller, or a null primary on this
        // one, makes the cancel a no-op.
        if (controller.state == expectedHolder && expectedHolder.primary != null) {
            controller.isActivityGone();
        }
    }
}
