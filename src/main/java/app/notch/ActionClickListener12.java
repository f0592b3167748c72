/*
 * Routes a click to one of three AppSelectionController actions, chosen by the mode fixed at
 * construction, so one listener class can serve several buttons.
 */
package app.notch;

import android.view.View;

public final class ActionClickListener12 implements View.OnClickListener {
    public final AppSelectionController target;
    public final int mode;

    public ActionClickListener12(AppSelectionController target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (this.mode) {
            case 0:
                this.target.showAppSelector();
                return;
            case 1:
                this.target.openAppSelector();
                return;
            // Any mode other than 0 or 1, including a negative one, opens the contact sheet.
            default:
                this.target.openContactSheet();
                return;
        }
    }
}
