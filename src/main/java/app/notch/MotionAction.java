/*
 * Runnable that drives an IslandPresentation transition for a ChargingWindowOwner, choosing the
 * step by its action code. Code 0 runs transition(false) with a kind-0 DispatchRunnable4. Code 1
 * asks the presentation to prepare standby and passes a code-2 MotionAction to run next. Code 2
 * first makes sure the owner's motion layout sits at its end state, then runs transition(true)
 * with a kind-1 DispatchRunnable4.
 */
package app.notch;

import com.telrevia.cook.R;

public final class MotionAction implements Runnable {
    public final int action;
    public final ChargingWindowOwner owner;
    public final IslandPresentation runner;

    public MotionAction(ChargingWindowOwner chargingWindowOwner, IslandPresentation islandPresentation, int i) {
        this.action = i;
        this.owner = chargingWindowOwner;
        this.runner = islandPresentation;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                ChargingWindowOwner owner2 = owner;
                // getClass() is called only so that a null owner fails here with a
                // NullPointerException.
                owner2.getClass();
                DispatchRunnable4 dispatchRunnable4 = new DispatchRunnable4(owner2, 0);
                runner.transition(false, dispatchRunnable4);
                return;
            case 1:
                ChargingWindowOwner owner3 = owner;
                owner3.getClass();
                IslandPresentation islandPresentation = runner;
                // The follow-up reuses the same owner and presentation, so the code-2 step acts on
                // the objects that prepared standby.
                islandPresentation.prepareStandbyNow(new MotionAction(owner3, islandPresentation, 2));
                return;
            default:
                ChargingWindowOwner owner4 = owner;
                // Jumps without animating, so the transition always starts from R.id.end; the jump
                // is skipped when the layout is already there.
                if (owner4.motionLayout.getCurrentState() != R.id.end) {
                    owner4.motionLayout.jumpToState(R.id.end);
                }
                DispatchRunnable4 dispatchRunnable42 = new DispatchRunnable4(owner4, 1);
                runner.transition(true, dispatchRunnable42);
        }
    }
}
