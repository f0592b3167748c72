package app.notch;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.animation.DecelerateInterpolator;

/**
 * Drives the assistant island's morph between the notch and the expanded glass island: progress
 * runs 0 to 1 on start and back towards 0 on reverse, and every step asks the GL view for a frame.
 * frameOffsetX/Y is where the GL frame sits in the island view; frostPanel is the frosted window
 * that follows the island when there is one.
 */
public final class IslandMorpher {
    public final Context context;
    public final LiquidSurfaceView glView;
    public BlurPanelAnimator frostPanel;
    public float frameOffsetX;
    public float frameOffsetY;
    public float progress;
    public ValueAnimator animator;

    public IslandMorpher(Context context, LiquidSurfaceView glView) {
        this.context = context;
        this.glView = glView;
    }

    public final void start(long durationMs) {
        animateTo(1.0f, durationMs);
    }

    public final void reverseMorph(long durationMs) {
        animateTo(0.0f, durationMs);
    }

    public final void cancelMorph() {
        ValueAnimator running = animator;
        animator = null;
        if (running != null) {
            running.cancel();
        }
    }

    private void animateTo(float target, long durationMs) {
        cancelMorph();
        ValueAnimator next = ValueAnimator.ofFloat(progress, target);
        next.setDuration(Math.max(0L, durationMs));
        next.setInterpolator(new DecelerateInterpolator());
        next.addUpdateListener(update -> {
            progress = (Float) update.getAnimatedValue();
            glView.requestRender();
        });
        animator = next;
        next.start();
    }
}
