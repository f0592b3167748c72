package app.notch;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/** Ends a keyframe run of a presentation: the next step runs only for the session that started it. */
public final class FrameEndListener extends AnimatorListenerAdapter {
    public final NotchPresenter owner;
    public final int token;
    public final Runnable next;

    public FrameEndListener(NotchPresenter owner, int token, Runnable next) {
        this.owner = owner;
        this.token = token;
        this.next = next;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (token != owner.sessionToken || owner.view == null) return;
        owner.animator = null;
        next.run();
    }
}
