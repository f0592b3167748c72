package app.notch;

/**
 * Variant 0 sets the max frame, 1 the min frame, and any other value the progress, each from
 * fraction b.
 */
public final class ViewAnimationTask implements Task2 {
    public final int variant;
    public final AnimatedDrawable a;
    public final float b;

    public ViewAnimationTask(AnimatedDrawable animatedDrawable, float f, int i) {
        this.variant = i;
        this.a = animatedDrawable;
        this.b = f;
    }

    @Override // app.notch.Task2
    public final void run() {
        switch (this.variant) {
            case 0:
                AnimatedDrawable animatedDrawable = this.a;
                float f = this.b;
                AnimationComposition composition = animatedDrawable.composition;
                if (composition == null) {
                    // Before a composition loads, the task queues a copy of itself in lazyTasks
                    // instead of acting.
                    animatedDrawable.lazyTasks.add(new ViewAnimationTask(animatedDrawable, f, 0));
                } else {
                    float f2 = composition.startFrame;
                    float f3 = composition.endFrame;
                    FrameAnimator animator = animatedDrawable.animator;
                    // The current min frame is kept; only the max moves, to the fraction's point
                    // between start and end frames.
                    animator.setMinAndMaxFrames(animator.minFrame, MathHelper.lerp(f2, f3, f));
                }
                return;
            case 1:
                AnimatedDrawable animatedDrawable2 = this.a;
                float f4 = this.b;
                AnimationComposition composition2 = animatedDrawable2.composition;
                if (composition2 == null) {
                    animatedDrawable2.lazyTasks.add(new ViewAnimationTask(animatedDrawable2, f4, 1));
                } else {
                    // The interpolated frame is truncated to an int before use.
                    animatedDrawable2.setMinFrame((int) MathHelper.lerp(composition2.startFrame, composition2.endFrame, f4));
                }
                return;
            default:
                this.a.setProgress(this.b);
                return;
        }
    }
}
