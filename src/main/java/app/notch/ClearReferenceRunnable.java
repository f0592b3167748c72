/*
 * Clears one of three CookSettingsController fields (state for kind 0, target for kind 1, session
 * for any other kind), but only when that field still holds this exact NotchSettings instance. A
 * newer value stored since the task was created is left in place.
 */
package app.notch;

public final class ClearReferenceRunnable implements Runnable {
    public final int kind;
    public final CookSettingsController owner;
    public final NotchSettings target;

    public ClearReferenceRunnable(CookSettingsController owner, NotchSettings target, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                if (((NotchSettings) this.owner.state) == this.target) {
                    this.owner.state = null;
                }
                return;
            case 1:
                if (((NotchSettings) this.owner.target) == this.target) {
                    this.owner.target = null;
                }
                return;
            default:
                if (((NotchSettings) this.owner.session) == this.target) {
                    this.owner.session = null;
                }
                return;
        }
    }
}
