package app.notch;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.airbnb.lottie.AsyncUpdates;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

/**
 * An animation drawable: frame changes asked for before its composition loads wait in lazyTasks
 * and run once it is set; the current frame goes to the sink (its layers), one at a time under
 * frameSemaphore.
 */
public final class AnimatedDrawable extends Drawable {
    public AnimationComposition composition;
    public final ArrayList<Task2> lazyTasks = new ArrayList<>();
    public final FrameAnimator animator = new FrameAnimator();
    /** Null counts as AUTOMATIC. */
    public AsyncUpdates borderMode;
    public final Semaphore frameSemaphore = new Semaphore(1);
    public FrameSink sink;
    public int alpha = 255;

    /** Sets the composition and runs the frame changes that waited for it. */
    public final void setComposition(AnimationComposition composition) {
        this.composition = composition;
        ArrayList<Task2> waiting = new ArrayList<>(lazyTasks);
        lazyTasks.clear();
        for (Task2 task : waiting) {
            task.run();
        }
        invalidateSelf();
    }

    public final void setMinFrame(int minFrame) {
        if (composition == null) {
            lazyTasks.add(new IndexedTask(this, minFrame, 0));
            return;
        }
        animator.setMinAndMaxFrames(minFrame, animator.maxFrame);
    }

    public final void setMaxFrame(int maxFrame) {
        if (composition == null) {
            lazyTasks.add(new IndexedTask(this, maxFrame, 1));
            return;
        }
        animator.setMinAndMaxFrames(animator.minFrame, maxFrame + 0.99f);
    }

    public final void setFrame(int frame) {
        if (composition == null) {
            lazyTasks.add(new IndexedTask(this, frame, 2));
            return;
        }
        animator.setFrame(frame);
        invalidateSelf();
    }

    public final void setProgress(float progress) {
        if (composition == null) {
            lazyTasks.add(new ViewAnimationTask(this, progress, 2));
            return;
        }
        animator.setFrame(MathHelper.lerp(composition.startFrame, composition.endFrame, progress));
        invalidateSelf();
    }

    /** IndexedTask kind 0. */
    public final void dispatchPrimary(int value) {
        setMinFrame(value);
    }

    /** IndexedTask kind 1. */
    public final void dispatchSecondary(int value) {
        setMaxFrame(value);
    }

    /** IndexedTask's other kinds. */
    public final void dispatchFallback(int value) {
        setFrame(value);
    }

    /** The layers draw themselves from the frames pushed to the sink; this hands on the current one. */
    @Override
    public void draw(Canvas canvas) {
        FrameSink sink = this.sink;
        if (sink == null || composition == null) {
            return;
        }
        try {
            frameSemaphore.acquire();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return;
        }
        try {
            sink.push(animator.frame());
        } finally {
            frameSemaphore.release();
        }
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
