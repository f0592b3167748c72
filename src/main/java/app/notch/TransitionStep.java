/*
 * Runs one step of a flip transition chosen by stage. Stage 0 starts the transition with false and
 * a kind 1 callback, stage 1 schedules stage 2 on the target, and stage 2 puts the motion layout
 * at its end state before running the transition with true and a kind 2 callback.
 */
package app.notch;

import com.telrevia.cook.R;

public final class TransitionStep implements Runnable {
    public final FlipHost host;
    public final int stage;
    public final IslandPresentation target;

    public TransitionStep(FlipHost host, IslandPresentation target, int stage) {
        this.stage = stage;
        this.host = host;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.stage) {
            case 0:
                FlipHost host = this.host;
                // getClass() fails fast with a NullPointerException if the host is null.
                host.getClass();
                FlipCallback callback = new FlipCallback(host, 1);
                this.target.transition(false, callback);
                return;
            case 1:
                FlipHost host3 = this.host;
                host3.getClass();
                this.target.schedule(new TransitionStep(host3, this.target, 2));
                return;
            default:
                FlipHost host2 = this.host;
                // Jumping only when not already at the end avoids resetting a layout that has
                // finished.
                if (host2.motionLayout.getCurrentState() != R.id.end) {
                    host2.motionLayout.jumpToState(R.id.end);
                }
                FlipCallback callback2 = new FlipCallback(host2, 2);
                this.target.transition(true, callback2);
                return;
        }
    }
}
