package app.notch;

import android.content.DialogInterface;

/**
 * What happens when a dialog goes away, by kind: 0 closes the account form's holder (listeners
 * dropped), 1 closes the favourite-contact sheet (NotchDrawer), 2 runs the action stored with the
 * dialog (NotchSettings.secondary), 3 dismisses the quick-control sheet.
 */
public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final Object target;
    public final int kind;

    public DialogDismissListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        switch (kind) {
            case 0:
                ((MainThreadNotificationRemover) target).close();
                return;
            case 1:
                ((NotchDrawer) target).close();
                return;
            case 2: {
                Runnable action = (Runnable) ((NotchSettings) target).secondary;
                if (action != null) action.run();
                return;
            }
            default:
                ((QuickControlSheet) target).dismiss();
        }
    }
}
