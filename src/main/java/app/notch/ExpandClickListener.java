/*
 * Click listener for a CallOverlay: every click calls scheduleStandby(true) on the overlay,
 * because both kind branches make the same call.
 */
package app.notch;

import android.view.View;

public final class ExpandClickListener implements View.OnClickListener {
    public final CallOverlay owner;
    public final int kind;

    public ExpandClickListener(CallOverlay overlay, int kind) {
        this.kind = kind;
        this.owner = overlay;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                owner.scheduleStandby(true);
                return;
            default:
                owner.scheduleStandby(true);
                return;
        }
    }
}
