/*
 * Runs one step of a chain of deferred calls on a call overlay controller. Each step hands the
 * continuation a DelayedCall for the controller, carrying a step-specific code, together with the
 * next step to run. Step 0 continues through 3 and 4 and ends by handing off to a
 * DispatchRunnable5. Step 1 continues through 2, 5 and 6. Step 6, or any value without a case,
 * stops the ongoing animation and fails the continuation with null.
 */
package app.notch;

public final class DelayedTask4 implements Runnable {
    public final int step;
    public final CallOverlayController presenter;
    public final VoipContinuation callback;

    public DelayedTask4(CallOverlayController presenter, VoipContinuation action, int step) {
        this.step = step;
        this.presenter = presenter;
        this.callback = action;
    }

    @Override
    public final void run() {
        switch (step) {
            case 0:
                CallOverlayController presenter5 = presenter;
                // getClass() throws NullPointerException when the controller is null, so a null
                // controller fails here before anything is deferred; the same call appears in
                // every case below.
                presenter5.getClass();
                callback.defer(new DelayedCall(presenter5, 5), new DelayedTask4(presenter5, callback, 3));
                return;
            case 1:
                CallOverlayController presenter4 = presenter;
                presenter4.getClass();
                callback.defer(new DelayedCall(presenter4, 4), new DelayedTask4(presenter4, callback, 2));
                return;
            case 2:
                CallOverlayController presenter3 = presenter;
                presenter3.getClass();
                callback.defer(new DelayedCall(presenter3, 8), new DelayedTask4(presenter3, callback, 5));
                return;
            case 3:
                CallOverlayController presenter2 = presenter;
                presenter2.getClass();
                callback.defer(new DelayedCall(presenter2, 7), new DelayedTask4(presenter2, callback, 4));
                return;
            case 4:
                CallOverlayController presenter6 = presenter;
                presenter6.getClass();
                callback.defer(new DelayedCall(presenter6, 11), new DispatchRunnable5(callback, 4));
                return;
            case 5:
                CallOverlayController presenter8 = presenter;
                presenter8.getClass();
                callback.defer(new DelayedCall(presenter8, 10), new DelayedTask4(presenter8, callback, 6));
                return;
            default:
        }
        // Reached only from step 6 or a value without a case, since every other case returns.
        presenter.views.ongoingLottie.cancelAnimation();
        callback.fail(null);
    }
}
