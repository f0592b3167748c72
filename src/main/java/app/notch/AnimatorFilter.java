package app.notch;

import android.animation.Animator;

import java.util.function.Predicate;

/** Kind 0 matches animators that are no longer running, so finished ones can be dropped from a list. */
public final class AnimatorFilter implements Predicate<Animator> {
    public final int kind;

    public AnimatorFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean test(Animator animator) {
        return !animator.isRunning();
    }
}
