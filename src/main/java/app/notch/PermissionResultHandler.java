/*
 * Handles the result index of a permission flow. It does nothing when the activity is null,
 * finishing or destroyed, or when permissionCheck returns false. Otherwise it reports index 1 as
 * an enabled toggle. For index 3 it shows a deny dialog that wraps a DispatchTask7 built with the
 * same permissions, with the message chosen by showRationale.
 */
package app.notch;

import android.app.Activity;

import java.util.function.BooleanSupplier;

public final class PermissionResultHandler implements IndexListener2 {
    public final MainThreadNotificationRemover remover;
    public final BooleanSupplier permissionCheck;
    public final ToggleListener2 callback;
    public final String[] permissions;
    public final boolean showRationale;

    public PermissionResultHandler(MainThreadNotificationRemover remover, BooleanSupplier permissionCheck, ToggleListener2 callback, String[] permissions, boolean showRationale) {
        this.remover = remover;
        this.permissionCheck = permissionCheck;
        this.callback = callback;
        this.permissions = permissions;
        this.showRationale = showRationale;
    }


    @Override
    public final void onIndexChanged(int index) {
        MainThreadNotificationRemover remover = this.remover;
        Activity activity = (Activity) remover.primary;
        if (activity != null && !activity.isFinishing() && !((Activity) remover.primary).isDestroyed()) {

            BooleanSupplier check = this.permissionCheck;
            if (check.getAsBoolean()) {
                callback.onToggled(index == 1);
                // The permission check is evaluated again here, so a state change between the two
                // calls prevents the dialog.
                if (index == 3 && (Activity) remover.primary != null && check.getAsBoolean()) {
                    DispatchTask7 task = new DispatchTask7(remover, check, this.permissions, 9);

                    boolean z = this.showRationale;
                    PermissionDialogs2 dialogs = (PermissionDialogs2) remover.session;

                    // showRationale selects the physical-activity message with false as the third
                    // argument. Otherwise the generic message is used with true.
                    if (z) {
                        dialogs.getClass();
                        dialogs.showDenyDialog(new ResidentInputHandler(task, 19), "Click on Setting > Permission > Allow Permission of Physical Activity", false, true);
                    } else {
                        dialogs.getClass();
                        dialogs.showDenyDialog(new ResidentInputHandler(task, 19), "Click on Setting > Permission > allow all Permission ", true, true);
                    }
                }
            }
        }
    }
}
