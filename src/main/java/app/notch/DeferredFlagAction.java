package app.notch;

/**
 * Sets a NotchFocusController flag on the main thread. Kind 0 is the notification-active flag:
 * it is stored and the focus state is brought in line with it.
 */
public final class DeferredFlagAction implements Runnable {
    public final int kind;
    public final boolean flag;

    public DeferredFlagAction(int kind, boolean flag) {
        this.kind = kind;
        this.flag = flag;
    }

    @Override
    public void run() {
        NotchFocusController.notifActive = this.flag;
        NotchFocusController.syncFocusFlag();
    }
}
