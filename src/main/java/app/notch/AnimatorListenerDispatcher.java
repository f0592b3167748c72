package app.notch;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * End of a window owner's animation; kind 7 is the small scroller's fade-in, after which a new
 * pending animation may start again. A cancelled fade ends the same way.
 */
public final class AnimatorListenerDispatcher extends AnimatorListenerAdapter {
    public final NativeWindowOwner owner;
    public final int kind;

    public AnimatorListenerDispatcher(NativeWindowOwner owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        owner.animationStarted = false;
    }
}
