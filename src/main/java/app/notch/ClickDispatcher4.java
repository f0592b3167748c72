/*
 * Click listener that turns every click into one CallOverlayController.startTransition call,
 * choosing the two boolean arguments from the mode fixed at construction: mode 0 passes true and
 * false, modes 1 to 4 pass false and false, and modes 5 to 7 pass false and true. The clicked view
 * is never read.
 */
package app.notch;

import android.view.View;

public final class ClickDispatcher4 implements View.OnClickListener {
    public final int mode;
    public final CallOverlayController owner;

    public ClickDispatcher4(CallOverlayController owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                this.owner.startTransition(true, false);
                return;
            case 1:
                this.owner.startTransition(false, false);
                return;
            case 2:
                this.owner.startTransition(false, false);
                return;
            case 3:
                this.owner.startTransition(false, false);
                return;
            case 4:
                this.owner.startTransition(false, false);
                return;
            case 5:
                this.owner.startTransition(false, true);
                return;
            case 6:
                this.owner.startTransition(false, true);
                return;
            case 7:
                this.owner.startTransition(false, true);
                return;
            // Any mode outside 0 to 7, negative values included, lands here and behaves like modes
            // 5 to 7.
            default:
                this.owner.startTransition(false, true);
                return;
        }
    }
}
