/*
 * Runnable bound to a NativeCallSession, with a mode that chooses the work. Modes 0, 1 and 2, set
 * through the four-argument constructor, all open an incoming call with the stored action. The
 * two-argument constructor fixes mode 3, which stops the session's call timer and then runs the
 * action.
 */
package app.notch;

public final class DeferredRunnable5 implements Runnable {

    public final int mode;
    public final NativeCallSession target;
    public final Runnable action;

    public DeferredRunnable5(NativeCallSession session, WeatherCallTask task, Runnable action, int mode) {
        this.mode = mode;
        this.target = session;
        this.action = action;
    }

    @Override
    public final void run() {
        switch (mode){
        case 0:
            Runnable onConnectedCallback = action;
            target.openIncomingCall(onConnectedCallback);
            break;
        case 1:
            Runnable onConnectedCallback2 = action;
            target.openIncomingCall(onConnectedCallback2);
            break;
        case 2:
            Runnable onConnectedCallback3 = action;
            target.openIncomingCall(onConnectedCallback3);
            break;
        default:
        // The timer fields are zeroed, timerTask is removed and the animation is paused before
        // action runs, so the action sees a session already marked as not connected.
        target.timerStartTime = 0L;
        target.durationSeconds = 0L;
        target.mainHandler.removeCallbacks(target.timerTask);
        target.views.ongoingAnimation.pauseAnimation();
        target.connected = false;
        action.run();
        break;
        }
    }

    public DeferredRunnable5(NativeCallSession target, Runnable action) {
        this.mode = 3;
        this.target = target;
        this.action = action;
    }
}
