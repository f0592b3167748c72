/*
 * Steps of a recording page's sequence, where each kind schedules the next. Kind 1 runs a
 * transition(false) that ends in kind 2, which marks the page's expanded slot 0. Kind 3 waits
 * until the task is stable, then kind 4 stamps endId with elapsedRealtime and runs
 * transition(true), which ends in kind 5 and marks the slot 8. Every kind above 4 behaves as kind
 * 5.
 */
package app.notch;

import android.os.SystemClock;
import android.view.View;

public final class AnimStepRunnable implements Runnable {

    public final RecordingPage owner;
    public final int kind;

    public AnimStepRunnable(RecordingPage owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                View rootLayout = this.owner.rootLayout;
                if (rootLayout != null) {
                    rootLayout.getVisibility();
                }
                return;

            case 1:
                RecordingPage owner2 = this.owner;
                owner2.currentTask.transition(false, new AnimStepRunnable(owner2, 2));
                return;

            case 2:
                RecordingPage owner3 = this.owner;
                owner3.host.state.setExpandedVisibility(owner3.stateHolder.stateType, 0);
                return;

            case 3:
                RecordingPage owner4 = this.owner;
                owner4.currentTask.runWhenStable(new AnimStepRunnable(owner4, 4));
                return;

            case 4:
                RecordingPage owner5 = this.owner;
                owner5.endId = SystemClock.elapsedRealtime();
                owner5.currentTask.transition(true, new AnimStepRunnable(owner5, 5));
                return;

            default:
                RecordingPage owner6 = this.owner;
                owner6.host.state.setExpandedVisibility(owner6.stateHolder.stateType, 8);
        }
    }
}
