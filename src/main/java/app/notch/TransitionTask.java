package app.notch;

import android.view.View;
import android.view.ViewGroup;

/**
 * A child view's removal transition out of its container: MultiTaskRunnable kind 15 ends the view
 * transition and then finishes the transition's effect.
 */
public final class TransitionTask {
    public final ViewGroup container;
    public final View child;
    public final Effect transition;

    /** The effect that completes once the view transition has ended. */
    public interface Effect {
        void finish();
    }

    public TransitionTask(ViewGroup container, View child, Effect transition) {
        this.container = container;
        this.child = child;
        this.transition = transition;
    }
}
