/*
 * Forwards calls from an IslandContext to four of its owners (transport, gesture, music and
 * scroll). Each method first reads one owner, calls getClass() on it so a null owner throws before
 * any work, and runs that owner's static main-thread check. Two methods read a per-source flag
 * from an EnumMap keyed by PlaybackSource. observe wires a selection consumer into a new scheduled
 * task. control drives rotation and the big Lottie view of the music presenter.
 */
package app.notch;

import java.util.EnumMap;
import java.util.Objects;
import java.util.function.Consumer;

public final class AnimationController {
    public final IslandContext host;

    public AnimationController(IslandContext home) {
        this.host = home;
    }

    public ScheduledTask3 observe(Consumer selection) {
        NotchPresentGate gate = this.host.transportOwner;
        // The completion callback wraps the caller's consumer and is handed to the task, which
        // reports through it.
        TaskCompletionCallback completion = new TaskCompletionCallback(this, 22, selection);
        gate.getClass();
        NotchPresentGate.ensureMainThread();
        ScheduledTask3 task = new ScheduledTask3(gate, false, completion);
        // The select task needs a reference to the task that owns it, so it is attached after the
        // task is constructed rather than passed to the constructor.
        task.setTask(new NotchSelectTask(gate, task, 5));
        return task;
    }

    public boolean isTargetEnabled(PlaybackSource target) {
        NotchBinder gestures = this.host.gestureOwner;
        gestures.getClass();
        NotchBinder.requireEnteringMain();
        gestures.checkEnteringOwner();
        EnumMap states = (EnumMap) gestures.host;
        Objects.requireNonNull(target, "target");
        // The owner puts an entry for every source when built; a missing entry throws
        // NullPointerException here.
        return ((SelectionState) states.get(target)).changed;
    }

    public void control(int state) {
        MusicPresenter service = this.host.musicOwner;
        service.getClass();
        MusicPresenter.checkMainThread();
        // An inactive presenter ignores every state; only states 3 and 2 do anything, and other
        // values fall through with no effect.
        if (!service.isActive()) {
            return;
        }
        if (state == 3) {
            // State 3 restarts or stops rotation to match isRotationEnabled(), then queues a
            // Lottie restart unless the static rotationPaused flag is set or there is no big view.
            if (service.isRotationEnabled()) {
                service.startRotation(false);
            } else {
                service.stopRotation(false);
            }
            try {
                if (MusicPresenter.rotationPaused || service.bigLottieView == null) {
                    return;
                }
                LottieRestartTask runnable = new LottieRestartTask(service, service.bigLottieView);
                service.scheduledTasks.add(runnable);
                // View.post returns false when the runnable could not be queued, so it is taken
                // back out of scheduledTasks, which then lists only runnables that were posted.
                if (!service.bigLottieView.post(runnable)) {
                    service.scheduledTasks.remove(runnable);
                }
            } catch (Exception unused) {
            }
        } else if (state == 2) {
            try {
                // State 2 rewinds and pauses the Lottie view only while rotationPaused is set,
                // clears that flag, and then stops rotation in every case; exceptions in the reset
                // are ignored.
                if (MusicPresenter.rotationPaused) {
                    if (service.bigLottieView != null) {
                        service.bigLottieView.setProgress(0.0f);
                    }
                    if (service.bigLottieView != null) {
                        service.bigLottieView.pauseAnimation();
                    }
                    MusicPresenter.rotationPaused = false;
                }
            } catch (Exception e) {
            }
            service.stopRotation(false);
        }
    }

    public boolean isTargetVisible(PlaybackSource target) {
        NativeReturnOwner scrolls = this.host.scrollOwner;
        scrolls.getClass();
        NativeReturnOwner.checkMainThread();
        scrolls.ensureValid();
        EnumMap states = scrolls.states;
        Objects.requireNonNull(target, "target");
        // Reads the target's TouchSequenceState after ensureValid(); a null target fails on
        // requireNonNull, and a source with no map entry fails with NullPointerException on
        // .active.
        return ((TouchSequenceState) states.get(target)).active;
    }
}
