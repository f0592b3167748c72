/*
 * Dismisses its dialog on click and then runs the stored action, in that order, so the action
 * always starts after the dialog has been asked to close.
 */
package app.notch;

import android.app.Dialog;
import android.view.View;

public final class DialogClickListener implements View.OnClickListener {
    public final int kind;
    public final Runnable action;
    public final Dialog dialog;

    public DialogClickListener(Dialog dialog2, Runnable runnable, int kindIn) {
        this.kind = kindIn;
        this.dialog = dialog2;
        this.action = runnable;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.dialog.dismiss();
                this.action.run();
                return;
            case 1:
                this.dialog.dismiss();
                this.action.run();
                return;
            case 2:
                this.dialog.dismiss();
                this.action.run();
                return;
            case 3:
                this.dialog.dismiss();
                this.action.run();
                return;
            // Only kind 4 tolerates a null action. Every other kind calls run() unconditionally,
            // so a null action throws NullPointerException just after the dismiss.
            case 4:
                this.dialog.dismiss();
                Runnable runnable = this.action;
                if (runnable != null) {
                    runnable.run();
                    return;
                }
                return;
            default:
                this.dialog.dismiss();
                this.action.run();
                return;
        }
    }
}
