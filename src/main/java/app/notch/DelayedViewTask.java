package app.notch;

import android.view.ViewGroup;

import com.airbnb.lottie.LottieAnimationView;

/**
 * Takes a played confetti overlay down again (kind 25): its animation is stopped and the view is
 * removed from the content group it was added to.
 */
public final class DelayedViewTask implements Runnable {
    public final int kind;
    public final LottieAnimationView view;
    public final ViewGroup group;
    public final boolean flag;

    public DelayedViewTask(LottieAnimationView view, ViewGroup group, boolean flag, int kind) {
        this.kind = kind;
        this.view = view;
        this.group = group;
        this.flag = flag;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 25:
                view.cancelAnimation();
                group.removeView(view);
                return;
            default:
                throw new IllegalStateException("Unknown delayed view task kind " + this.kind);
        }
    }
}
