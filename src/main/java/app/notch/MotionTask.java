package app.notch;

/**
 * Starts a torch transition once it is current: the expanding one (kind 0) or the collapsing one
 * (kind 3); the transition itself knows which way it goes.
 */
public final class MotionTask implements Runnable {
    public final ArtworkMotionController motion;
    public final NotchTransitionController transition;
    public final int kind;

    public MotionTask(ArtworkMotionController motion, NotchTransitionController transition, int kind) {
        this.motion = motion;
        this.transition = transition;
        this.kind = kind;
    }

    @Override
    public void run() {
        // The transition's views are loaded from the torch page before it starts, as the
        // Bluetooth motion does.
        MotionHost page = (MotionHost) motion.source;
        transition.notchLayout = page.view;
        transition.motionLayout = page.motionLayout;
        transition.contentView = page.secondaryView;
        transition.start2();
    }
}
