/*
 * Turns a click into a style choice for whichever owner the listener was built with.
 */
package app.notch;

import android.view.View;

/**
 * Kind 0 selects style 1; any other kind selects style 2, on a LiveAlertsController or a
 * NotchPreviewController.
 */
public final class StyleClickListener implements View.OnClickListener {
    public final int kind;
    public final Object owner;

    public StyleClickListener(LiveAlertsController owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    public StyleClickListener(NotchPreviewController owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // Example: kind 0 yields 1, while kinds 1, 3 or -1 all yield 2. An owner that is not a
        // NotchPreviewController is cast to LiveAlertsController.
        int style = this.kind == 0 ? 1 : 2;
        if (this.owner instanceof NotchPreviewController) {
            ((NotchPreviewController) this.owner).saveNotchStyle(style);
        } else {
            ((LiveAlertsController) this.owner).selectStyle(style);
        }
    }
}
