/*
 * Restarts a presenter's big Lottie animation later, but skips the restart if the presenter has
 * become inactive or its generation has changed since scheduling.
 */
package app.notch;

import com.airbnb.lottie.LottieAnimationView;

public final class LottieRestartTask implements Runnable {
    public final long generation;

    public final MusicPresenter owner;
    public final LottieAnimationView view;

    public LottieRestartTask(MusicPresenter owner, LottieAnimationView view) {
        this.owner = owner;
        // Snapshot of the generation at construction; run compares it with the live value.
        generation = owner.generation;
        this.view = view;
    }

    @Override
    public final void run() {
        // The task leaves the scheduled set first, so it is removed even when skipped.
        owner.scheduledTasks.remove(this);

        if(owner.isActive() && (generation == owner.generation)) {
            LottieAnimationView view = owner.bigLottieView;
            if(view != null) {
                view.playAnimation();
                owner.lottieView = owner.bigLottieView;
            }
            MusicPresenter.rotationPaused = true;
        }
    }
}
