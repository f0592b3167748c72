/*
 * Posted work for a NotchPresenter that does nothing unless the presenter's sessionToken still
 * equals the captured value and a view exists. It dismisses when the presenter cannot present or
 * system animators are disabled. Otherwise it presents directly when forced, or animates frames
 * with a DeferredStep to continue.
 */
package app.notch;

import android.animation.ValueAnimator;

public final class ScheduledAnimationTask implements Runnable {
    public final NotchPresenter owner;
    public final int expectedState;
    public final boolean force;

    public ScheduledAnimationTask(NotchPresenter owner, int expectedState, boolean force) {
        this.owner = owner;
        this.expectedState = expectedState;
        this.force = force;
    }

    @Override
    public final void run() {
        NotchPresenter owner = this.owner;
        int sessionToken = owner.sessionToken;
        int expectedState = this.expectedState;
        // Example: a task captured with token 4 is ignored once the token has moved to 5.
        if (expectedState != sessionToken || owner.view == null) {
            return;
        }
        if (!owner.canPresent()) {
            owner.dismiss(false);
            return;
        }
        if (!ValueAnimator.areAnimatorsEnabled()) {
            owner.dismiss(false);
            return;
        }
        if (force) {
            NotchPresenter.tryPresent(owner, expectedState);
            return;
        }
        DeferredStep step = new DeferredStep(this, 18);
        int state = this.expectedState;
        owner.animateFrames(7655L, 7905L, state, step);
    }
}
