/*
 * Dismiss listener shared by several dialog owners, where kind picks the owner type to cast to and
 * the cleanup to run, and payload is the dialog or node tied to that owner. A kind that does not
 * match the owner's real type throws ClassCastException at dismiss time.
 */
package app.notch;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class DismissHandler implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Object owner;
    public final Object payload;

    public DismissHandler(Object ownerObj, int kind, Object payload) {
        this.kind = kind;
        this.owner = ownerObj;
        this.payload = payload;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.kind) {
            case 0:
                BottomSheetDialog sheetDialog = (BottomSheetDialog) this.payload;
                ((CookSettingsController) this.owner).detachDialog(sheetDialog);
                return;
            case 1:
                ((DialogHolder) this.owner).releaseHolder((AuthorityNode) this.payload);
                return;
            case 2:
                UpdatePromptDialog updatePromptDialog = (UpdatePromptDialog) this.owner;
                Dialog dialog = (Dialog) this.payload;
                // Cleanup runs only when the dismissed dialog is still the active one, so an older
                // dialog closing late does not wipe the fields of its replacement. Listeners are
                // detached before the references are cleared.
                if (((Dialog) updatePromptDialog.activeDialog) == dialog) {
                    dialog.setOnDismissListener(null);
                    ((View) updatePromptDialog.laterButton).setOnClickListener(null);
                    ((View) updatePromptDialog.downloadButton).setOnClickListener(null);
                    updatePromptDialog.laterButton = null;
                    updatePromptDialog.downloadButton = null;
                    updatePromptDialog.activeDialog = null;
                    return;
                }
                return;
            case 3:
                ((CookNoticeDialog) this.owner).onDialogDismissed((Dialog) this.payload);
                return;
            case 4:
                NotifController notifController = (NotifController) this.owner;
                // Uses the same identity check as kind 2: target is cleared only if it still
                // refers to this dialog.
                if (((Dialog) notifController.target) == ((Dialog) this.payload)) {
                    notifController.target = null;
                    return;
                }
                return;
            case 5:
                PermissionDialogs2 permissionDialogs = (PermissionDialogs2) this.owner;
                permissionDialogs.getClass();
                Dialog dialog3 = (Dialog) this.payload;
                Window window = dialog3.getWindow();
                if (window != null) {
                    // Animations on the decor view are stopped only when the dialog still has a
                    // window, and the rest of the cleanup runs either way.
                    PermissionDialogs2.stopAnimations(window.getDecorView());
                }
                permissionDialogs.dialogs.remove(dialog3);
                // The dialog is dropped from the tracked list and from whichever of the four named
                // slots holds it. Slots holding other dialogs are left alone.
                if (permissionDialogs.accessibilityDialog == dialog3) {
                    permissionDialogs.accessibilityDialog = null;
                }
                if (permissionDialogs.privacyDialog == dialog3) {
                    permissionDialogs.privacyDialog = null;
                }
                if (permissionDialogs.allSetDialog == dialog3) {
                    permissionDialogs.allSetDialog = null;
                }
                if (permissionDialogs.settingDenyDialog == dialog3) {
                    permissionDialogs.settingDenyDialog = null;
                    return;
                }
                return;
            default:
                ((UpdatePromptDialog) this.owner).dismissDialog((Dialog) this.payload, true);
                return;
        }
    }
}
