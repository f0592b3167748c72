package app.notch;

import android.app.Dialog;

/** Closes the dialog it was given when the exit button is clicked. */
public final class ExitHandler {
    public final Dialog dialog;

    public ExitHandler(Dialog dialog) {
        this.dialog = dialog;
    }

    public final void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
