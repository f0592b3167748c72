/*
 * Runnable that hands a NativeWindowOwner to an IdleHideController: action 0 calls animateHide and
 * any other action calls hideImmediately.
 */
package app.notch;

public final class DispatchRunnable8 implements Runnable {
    public final int action;
    public final NativeWindowOwner request;
    public final IdleHideController target;

    public DispatchRunnable8(IdleHideController payload, NativeWindowOwner packet, int token) {
        action = token;
        target = payload;
        request = packet;
    }

    @Override
    public void run() {
        switch (action) {
            case 0 -> target.animateHide(request);
            default -> target.hideImmediately(request);

        }
    }
}
