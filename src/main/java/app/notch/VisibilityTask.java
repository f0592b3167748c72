/*
 * Runnable that hides the owner's standby expanded slot for kind 0 and shows it for kind 1 or any
 * other kind. It works through the window owner's visibility owner.
 */
package app.notch;

import android.view.View;

public final class VisibilityTask implements Runnable {

    public final int kind;
    public final StandbyClockController owner;

    public VisibilityTask(StandbyClockController owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            // standbyType is read when the task runs, not when it is built, so the slot current at
            // run time is the one changed.
            case 0:
                ((NativeWindowOwner) this.owner.host.owner).visibilityOwner.setExpandedVisibility(this.owner.standbyType, View.GONE);
                break;
            case 1:
            default:
                ((NativeWindowOwner) this.owner.host.owner).visibilityOwner.setExpandedVisibility(this.owner.standbyType, View.VISIBLE);
                break;
        }
    }
}
