/*
 * Click listener that closes its dialog. The mode selects a branch, but every branch, the default
 * included, calls dismiss, so the mode does not change what a click does.
 */
package app.notch;

import android.app.Dialog;
import android.view.View;

/** Dismisses a dialog on click. */
public final class DismissClickListener2 implements View.OnClickListener {
    public final int mode;
    public final Dialog dialog;

    public DismissClickListener2(Dialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                this.dialog.dismiss();
                return;
            case 1:
                this.dialog.dismiss();
                return;
            default:
                this.dialog.dismiss();
                return;
        }
    }
}
