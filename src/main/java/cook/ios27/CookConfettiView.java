/*
 * Draws a confetti shower: ninety particles start above the top edge, fall under simple gravity
 * advanced in onDraw, and while emitting is true any particle that leaves the bottom respawns just
 * above the view. start runs a nine-second ValueAnimator whose updates set progress, turn emitting
 * off after 55 percent and invalidate the view each frame. Once every particle has fallen past the
 * bottom, or the view is detached, stop cancels the animator and clears the particles.
 */
package cook.ios27;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class CookConfettiView extends View {
    private static final int[] COLORS = new int[] {Color.rgb(255, 59, 48), Color.rgb(255, 149, 0), Color.rgb(52, 199, 89), Color.rgb(0, 122, 255), Color.rgb(175, 82, 222), Color.rgb(255, 204, 0)};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Particle> particles = new ArrayList<>();
    private final Random random = new Random();
    /**
     * Non-null only while a run is active, which is what makes a repeated start call do nothing.
     */
    private ValueAnimator animator;
    private float progress;
    /**
     * Zero means no previous frame, so the first onDraw after start uses the default 16 ms step.
     */
    private long lastFrameNanos;
    private boolean emitting = true;

    public CookConfettiView(Context context) {
        super(context);
        setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    public void start() {
        if (animator != null) {
            return;
        }
        lastFrameNanos = 0L;
        // Spawns here only if the view is already laid out; otherwise onSizeChanged spawns the
        // burst when a size arrives.
        if (particles.isEmpty() && getWidth() > 0 && getHeight() > 0) {
            spawnBurst(getWidth(), getHeight());
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(9000L);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                progress = (Float) valueAnimator.getAnimatedValue();
                // Emission ends at 0.55 of 9000 ms, about 4.95 s, after which fallen particles are
                // no longer replaced.
                emitting = progress < 0.55f;
                invalidate();
            }
        });
        animator.start();
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Emptying the list lets the next start or size change spawn a fresh burst.
        particles.clear();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0 && particles.isEmpty()) {
            spawnBurst(w, h);
        }
    }

    private void spawnBurst(int width, int height) {
        for (int i = 0; i < 90; i++) {
            particles.add(newParticle(width, height, true));
        }
    }

    private Particle newParticle(int width, int height, boolean initialBurst) {
        Particle p = new Particle();
        p.x = random.nextFloat() * width;
        // Burst particles start up to 35 percent of the height above the top edge so they enter
        // staggered; respawns start 20 to 80 px above it.
        p.y = initialBurst ? -random.nextFloat() * height * 0.35f : -20f - random.nextFloat() * 60f;
        // 260 to 680 px/s scaled by 0.75 to 1.25 gives 195 to 850 px/s downward; vx spans -110 to
        // 110 px/s and spin -270 to 270 degrees per second.
        p.vy = (260f + random.nextFloat() * 420f) * (0.75f + random.nextFloat() * 0.5f);
        p.vx = (random.nextFloat() - 0.5f) * 220f;
        p.size = 8f + random.nextFloat() * 14f;
        p.color = COLORS[random.nextInt(COLORS.length)];
        p.rotation = random.nextFloat() * 360f;
        p.spin = (random.nextFloat() - 0.5f) * 540f;
        p.circle = random.nextBoolean();
        return p;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (particles.isEmpty()) {
            return;
        }
        long now = System.nanoTime();
        float dt = 0.016f;
        if (lastFrameNanos != 0L) {
            // A zero, negative or over-100 ms gap between frames, such as after a pause, falls
            // back to 16 ms so particles do not jump.
            dt = (now - lastFrameNanos) / 1_000_000_000f;
            if (dt <= 0f || dt > 0.1f) {
                dt = 0.016f;
            }
        }
        lastFrameNanos = now;
        int w = getWidth();
        int h = getHeight();
        boolean allBelow = true;
        for (int i = 0; i < particles.size(); i++) {
            Particle p = particles.get(i);
            // Gravity of 320 px/s² adds about 5.1 px/s of fall speed per 16 ms frame.
            p.vy += 320f * dt;
            p.x += p.vx * dt;
            p.y += p.vy * dt;
            p.rotation += p.spin * dt;
            if (p.y < h + 40) {
                allBelow = false;
            }
            // Past 40 px below the bottom, particles respawn only while emitting; afterwards they
            // keep falling until allBelow ends the run.
            if (p.y > h + 40 && emitting) {
                particles.set(i, newParticle(w, h, false));
                continue;
            }
            paint.setColor(p.color);
            canvas.save();
            canvas.rotate(p.rotation, p.x, p.y);
            if (p.circle) {
                canvas.drawCircle(p.x, p.y, p.size / 2f, paint);
            } else {
                // Each rectangle is size wide and half as tall, centered on the particle and
                // rotated with the canvas.
                canvas.drawRect(p.x - p.size / 2f, p.y - p.size / 4f, p.x + p.size / 2f, p.y + p.size / 4f, paint);
            }
            canvas.restore();
        }
        // stop empties the list, so later onDraw calls return at once.
        if (allBelow) {
            stop();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the animator so it stops invalidating a view that is no longer attached.
        stop();
        super.onDetachedFromWindow();
    }

    private static final class Particle {
        float x;
        float y;
        float vx;
        float vy;
        float size;
        int color;
        float rotation;
        float spin;
        boolean circle;
    }
}
