/*
 * Applies a frame limit or progress to an AnimatedDrawable. Variant 0 sets the max frame from a
 * fraction, variant 1 sets the min frame, and any other variant sets the progress directly. The
 * two frame variants queue a copy of themselves in lazyTasks while no composition is loaded.
 */
package app.notch;

public final class ViewAnimationTask implements Task2 {
    public final int variant;
    public final AnimatedDrawable a;
    public final float b;

    public ViewAnimationTask(AnimatedDrawable animatedDrawable, float fraction, int variant) {
        this.variant = variant;
        this.a = animatedDrawable;
        this.b = fraction;
    }

    @Override // app.notch.Task2
    public final void run() {
        switch (this.variant) {
            case 0:
                AnimatedDrawable animatedDrawable = this.a;
                float maxFraction = this.b;
                AnimationComposition composition = animatedDrawable.composition;
                if (composition == null) {
                    // The same fraction and variant are queued, so the limit is applied once a
                    // composition exists.
                    animatedDrawable.lazyTasks.add(new ViewAnimationTask(animatedDrawable, maxFraction, 0));
                } else {
                    float startFrame = composition.startFrame;
                    float endFrame = composition.endFrame;
                    FrameAnimator animator = animatedDrawable.animator;
                    // The current min frame is kept and only the max moves, to a frame between the
                    // composition's start and end picked by the fraction.
                    animator.setMinAndMaxFrames(animator.minFrame, MathHelper.lerp(startFrame, endFrame, maxFraction));
                }
                return;
            case 1:
                AnimatedDrawable animatedDrawable2 = this.a;
                float minFraction = this.b;
                AnimationComposition composition2 = animatedDrawable2.composition;
                if (composition2 == null) {
                    animatedDrawable2.lazyTasks.add(new ViewAnimationTask(animatedDrawable2, minFraction, 1));
                } else {
                    // The cast truncates, so an interpolated 39.6 becomes frame 39.
                    animatedDrawable2.setMinFrame((int) MathHelper.lerp(composition2.startFrame, composition2.endFrame, minFraction));
                }
                return;
            default:
                this.a.setProgress(this.b);
                return;
        }
    }
}
