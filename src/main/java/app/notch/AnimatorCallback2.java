/*
 * Forwards an animator's start and end to its owner, but only while the captured request is still
 * the owner's current one, so callbacks from a superseded animation do nothing; repeat and cancel
 * are ignored.
 */
package app.notch;

import android.animation.Animator;

public final class AnimatorCallback2 implements Animator.AnimatorListener {
    public final NativeReturnOwner owner;
    public final AnimationState request;

    public AnimatorCallback2(NativeReturnOwner owner, AnimationState request) {
        this.owner = owner;
        this.request = request;
    }

    @Override
    public final void onAnimationStart(Animator a) {
        if (owner.isCurrent(request)) owner.restoreOtherView(request);
    }

    @Override
    public final void onAnimationEnd(Animator a) {
        // Animator.cancel() also delivers onAnimationEnd, so a cancelled animation still finishes
        // the transition while its request is current.
        if (owner.isCurrent(request)) owner.finishTransition(request);
    }

    @Override
    public final void onAnimationRepeat(Animator a) {
    }

    @Override
    public final void onAnimationCancel(Animator a) {
    }
}
