/*
 * A Runnable that performs one of three presenter actions on an icon load request; the mode is
 * fixed at construction. Mode 0 and any unknown mode render the request. Modes 1 and 2 change the
 * presenter's slot count and then ask the request to load.
 */
package app.notch;

public final class ControllerTask implements Runnable {
    public final int mode;
    public final NotificationPresenter2 owner;
    public final IconLoadRequest target;

    public ControllerTask(NotificationPresenter2 presenter, IconLoadRequest request, int mode) {
        this.mode = mode;
        this.owner = presenter;
        this.target = request;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                owner.render(target);
                return;
            case 1:
                // Mode 1 sets the round count, ensures the collapsed count is visible, then
                // switches to the collapsed count; the load is requested only after all three
                // calls.
                owner.updateCount(NotchIconSlot.ROUND_COUNT);
                owner.ensureVisible(NotchIconSlot.COLLAPSED_COUNT);
                owner.updateCount(NotchIconSlot.COLLAPSED_COUNT);
                target.requestLoad();
                return;
            case 2:
                owner.updateCount(NotchIconSlot.ROUND_COUNT);
                target.requestLoad();
                return;
            default:
                owner.render(target);
                return;
        }
    }
}
