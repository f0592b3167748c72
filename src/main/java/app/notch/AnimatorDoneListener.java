package app.notch;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * The end of an icon animation that an AnimatorAttachListener started (kind 8): the owner lets go
 * of it, unless a newer animation has replaced it meanwhile.
 */
public final class AnimatorDoneListener extends AnimatorListenerAdapter {
    public final int kind;
    public final Object owner;

    public AnimatorDoneListener(AnimatorAttachListener owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        switch (this.kind) {
            case 8: {
                AnimatorAttachListener listener = (AnimatorAttachListener) this.owner;
                if (listener.animator == animation) {
                    listener.animator = null;
                }
                return;
            }
            default:
                throw new IllegalStateException("Unknown animator listener kind " + this.kind);
        }
    }
}
