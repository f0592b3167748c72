package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

/**
 * The Siri AI edge glow: a band of the assistant colours running round the screen edge, full
 * screen above the apps. Used alone ("edge" style, where it may hold an EdgeGlowView cover of the
 * island) or beside the island view ("dual" style, driven by its amplitude meter). A plain stand-in
 * for the GL edge renderer: it draws the band with a rotating sweep gradient and keeps the
 * show/exit state the controller sets and reads.
 */
public final class DualGlowView extends FrameLayout implements FeedbackView {
    /** Length of the fade in and of the exit fade, in ms. */
    public static final long FADE_MS = 388L;
    public static final int[] COLORS = {0xFFEE1080, 0xFF5C12D9, 0xFF340FF2, 0xFF0F0BCC, 0xFF870FFF, 0xFFEE0EFF,
            0xFFEE1080};

    public final boolean preview;
    /** Run once the entry fade has played; may be null. */
    public final Runnable onEntered;
    /** The island view's microphone level, or null for a fixed band. */
    public final AmplitudeMeter amplitudeMeter;
    public final Paint bandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Matrix gradientMatrix = new Matrix();
    public final RectF bandRect = new RectF();
    public EdgeGlowView edgeCover;
    public EdgeParams params;
    public ValueAnimator flowAnimator;
    /** Gradient rotation in degrees, advanced by the flow animation. */
    public float phase;
    public float density;
    public boolean started;
    public boolean exiting;
    public boolean released;

    public DualGlowView(AccessibilityService service, boolean preview, Runnable onEntered, AmplitudeMeter amplitudeMeter) {
        super(service);
        this.preview = preview;
        this.onEntered = onEntered;
        this.amplitudeMeter = amplitudeMeter;
        this.density = service.getResources().getDisplayMetrics().density;
        this.params = SiriSettings.buildEdgeParams(service);
        this.bandPaint.setStyle(Paint.Style.STROKE);
        setWillNotDraw(false);
        setAlpha(0.0F);
    }

    public final float bandWidth() {
        float level = this.amplitudeMeter != null ? AmplitudeMeter.clamp(this.amplitudeMeter.level) : 0.0F;
        return 6.0F * this.density * this.params.heightScale * (1.0F + level);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.bandPaint.setShader(new SweepGradient(w / 2.0F, h / 2.0F, COLORS, null));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = bandWidth();
        float half = stroke / 2.0F;
        this.bandRect.set(half, half, getWidth() - half, getHeight() - half);
        this.gradientMatrix.setRotate(this.phase, getWidth() / 2.0F, getHeight() / 2.0F);
        if (this.bandPaint.getShader() != null) {
            this.bandPaint.getShader().setLocalMatrix(this.gradientMatrix);
        }
        this.bandPaint.setStrokeWidth(stroke);
        float radius = this.params.radius * this.density;
        canvas.drawRoundRect(this.bandRect, radius, radius, this.bandPaint);
    }

    /** Fades the band in and starts its flow; onEntered runs when the fade ends. */
    @Override
    public final void start() {
        if (this.released) {
            return;
        }
        this.started = true;
        this.exiting = false;
        startFlow();
        animate().cancel();
        animate().alpha(1.0F).setDuration(FADE_MS).withEndAction(this.onEntered).start();
    }

    public final void startFlow() {
        if (this.flowAnimator != null) {
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 360.0F);
        // One turn every 4 s at flow speed 1; a faster flow turns quicker.
        animator.setDuration((long) (4000.0F / Math.max(0.1F, this.params.widthScale)));
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        this.flowAnimator = animator;
        animator.start();
    }

    /** The exit: the band fades out; the controller removes the window afterwards. */
    @Override
    public final void collapse() {
        beginExit();
    }

    public final void beginExit() {
        if (this.exiting || this.released) {
            return;
        }
        this.exiting = true;
        animate().cancel();
        animate().alpha(0.0F).setDuration(FADE_MS).withEndAction(null).start();
    }

    /** A quick re-press during the exit brings the band back. */
    @Override
    public final void reopen() {
        replay();
    }

    public final void replay() {
        if (this.released) {
            return;
        }
        this.exiting = false;
        animate().cancel();
        startFlow();
        animate().alpha(1.0F).setDuration(FADE_MS).withEndAction(null).start();
    }

    @Override
    public final boolean isHolding() {
        return this.started && !this.exiting;
    }

    @Override
    public final boolean isReady() {
        return true;
    }

    @Override
    public final void setTarget(AccessibilityService service) {
        applySettings(service);
    }

    public final void applySettings(AccessibilityService service) {
        this.params = SiriSettings.buildEdgeParams(service);
        ValueAnimator animator = this.flowAnimator;
        if (animator != null) {
            animator.setDuration((long) (4000.0F / Math.max(0.1F, this.params.widthScale)));
        }
        invalidate();
    }

    @Override
    public final long transitionDuration() {
        return FADE_MS;
    }

    @Override
    public final View asView() {
        return this;
    }

    @Override
    public final void stop() {
        animate().cancel();
        ValueAnimator animator = this.flowAnimator;
        this.flowAnimator = null;
        if (animator != null) {
            animator.cancel();
        }
        this.started = false;
    }

    @Override
    public final void release() {
        stop();
        this.released = true;
    }
}
