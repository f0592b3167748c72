/*
 * Opens a system call page on the given session when run: mode 0 shows the incoming layout with a
 * CompletionCallback4 of kind 3, and any other mode shows the ongoing layout with kind 2. The
 * getClass call throws NullPointerException first if the session is null.
 */
package app.notch;

public final class CallStateRunnable2 implements Runnable {

    public final int mode;
    public final NativeCallSession callManager;

    public CallStateRunnable2(NativeCallSession callManager, int mode) {
        this.mode = mode;
        this.callManager = callManager;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                NativeCallSession callManager = this.callManager;
                callManager.getClass();
                callManager.createSystemCallPage(LayoutType.INCOMING_SYSTEM_CALL, true, new CompletionCallback4(callManager, 3));
                return;
            }
            default: {
                NativeCallSession callManager = this.callManager;
                callManager.getClass();
                callManager.createSystemCallPage(LayoutType.ONGOING_SYSTEM_CALL, true, new CompletionCallback4(callManager, 2));
                return;
            }
        }
    }
}
