package com.zentenix.notchscreenview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.Keep;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * {@link FrameLayout} that draws animated sine waves as its background.
 * Children can be clipped to the area below the wave surface through a
 * {@link PorterDuff.Mode#SRC_IN} layer.
 *
 * <p>Owns a repeating {@link ObjectAnimator} that drives {@link #setWaveShiftRatio} and can
 * also play pulse and position animations. All animators are torn down in
 * {@link #onDetachedFromWindow()}.</p>
 */
public class DynamicWaveView extends FrameLayout {

    // -------------------------------------------------------------------------
    // Nested types
    // -------------------------------------------------------------------------

    /**
     * Receives threshold crossings and completion events from
     * {@link #animatePositionWithThresholds}.
     */
    public interface WaveCallback {

        /**
         * Called while the wave animates, each time a threshold is crossed.
         * Fires once per threshold during the transition.
         *
         * @param thresholdValue The threshold value that was crossed (0-1 range).
         * @param currentValue   The current animated wave position at crossing time.
         */
        void onThresholdCrossed(float thresholdValue, float currentValue);

        /**
         * Called when the position animation finishes or is cancelled.
         *
         * @param newPosition      The final wave position (0-1).
         * @param wasAnimated      {@code true} if the animation ran to its end,
         *                         {@code false} if it was cancelled.
         * @param thresholdReached {@code true} if at least one threshold was crossed
         *                         during the animation.
         */
        void onPositionChanged(float newPosition, boolean wasAnimated, boolean thresholdReached);
    }

    /**
     * Parameters read by {@link #setUpWithBuilder(WaveParams)}.
     */
    public abstract static class WaveParams {
        private int numberOfWaves;
        private float frequency;
        private float amplitude;
        private float density;
        private float primaryWaveWidth;
        private float secondaryWaveWidth;
        private int backgroundColor;
        private int waveColor;
        private float positionMultiplier;
        private long animDuration;
        private boolean reverse;
        private float amplitudeFadeEdge;
        private boolean clipChildren;
    }

    // -------------------------------------------------------------------------
    // XML / builder attributes
    // -------------------------------------------------------------------------

    public int   waveCount;
    public float frequency;
    public float amplitude;
    public float density;

    public float primaryLineWidth;
    public float secondaryLineWidth;
    public int   backgroundColor;
    public int   waveColor;
    public int[] gradientColors          = null;
    public boolean gradientVertical      = true;
    public boolean clipChildren          = true;
    /**
     * Fraction of the position range near each edge (0 and 1) over which the
     * amplitude fades smoothly to 0. Range: 0–0.5.
     */
    public float amplitudeFadeEdge;

    // -------------------------------------------------------------------------
    // Runtime state
    // -------------------------------------------------------------------------

    /** Animated property — drives horizontal scroll (0–1). */
    public float waveShiftRatio    = 0f;
    /** Cached amplitude in pixels (amplitude × view height). */
    public float amplitudePx;
    /**
     * Y-coordinate of the wave baseline inside the wave tile.
     * Positioned at {@code amplitudePx + maxStrokeWidth} from the top and
     * capped at half the view height.
     */
    public float baseline;
    /** Wave position (0–1, 0 = top, 1 = bottom). */
    public float animatedWavePosition;
    public boolean phaseReversed         = true;
    /** Target of the running position animation; see {@link #getPositionAnimTarget()}. */
    public float positionAnimTarget      = 0f;
    /** Duration of one wave-scroll cycle in milliseconds. */
    public long animDuration;

    /** Perpetual wave-scroll loop. Cancelled in {@link #onDetachedFromWindow()}. */
    public ObjectAnimator waveAnimator;

    // Animation threshold callback state
    public float[] thresholds;
    public boolean[] thresholdFired;
    public boolean ascending;
    public WaveCallback waveCallback;
    public boolean thresholdReached;

    public ObjectAnimator pulseAnimator;
    public ObjectAnimator positionAnimator;
    public final AtomicBoolean isPulseAnimRunning = new AtomicBoolean(false);

    // Pulse configuration from the last startPulseAnimation call
    public float pulseAlphaMin      = 0.4f;
    public float pulseAlphaMax      = 1.0f;
    public long pulsePeriodDuration = 1500L;

    /**
     * Number of pulse animation repeats (half cycles) since the pulse was
     * started. Reset when the pulse stops or restarts.
     */
    public int   pulseCycleCount    = 0;


    public final AtomicBoolean isAttached = new AtomicBoolean(true);

    /**
     * Returns {@code color} with its alpha channel multiplied by {@code alpha}.
     */
    public static int withAlpha(final int color, final float alpha) {
        // alpha is a factor of 0–1 applied to the existing alpha. For example, an opaque color
        // with 0.5 gives 128.
        return Color.argb(Math.round(Color.alpha(color) * alpha), Color.red(color), Color.green(color), Color.blue(color));
    }

    // -------------------------------------------------------------------------
    // Visual configuration — initialized once in initPaints().
    // -------------------------------------------------------------------------

    /** Opaque paint that draws {@link #wavePath} for the child clip. */
    public Paint wavePaint;
    /** SRC_IN layer paint that clips children to {@link #wavePath}. */
    public Paint childClipPaint;
    public Path  wavePath;

    /**
     * Pre-baked wave tile; redrawn whenever {@link #isPathDirty} is set.
     * Null until first {@link #regenerateBitmap()}.
     */
    public Bitmap          waveBitmap;
    /** Shader for {@link #fillPaint}, sharing {@link #waveBitmap}. */
    public BitmapShader    waveShader;

    /** Draws the gradient over the wave through SRC_IN. */
    public Paint           gradientPaint;
    /** Gradient shader for the surface, null when no gradient colors are set. */
    public LinearGradient  gradientShader;
    /** Mutated in-place and applied to {@link #gradientShader} on every draw frame. */
    public Matrix          gradientMatrix;

    /** Fills the view with the wave tile through {@link #waveShader}. */
    public Paint           fillPaint;

    /**
     * Mutated in-place and applied to {@link #waveShader} on every draw frame.
     * Avoids a per-frame {@code new Matrix()} allocation.
     */
    public Matrix localMatrix;

    /** Cached pixel width of the view. */
    public int       viewWidth;
    /** Cached pixel height used to size {@link #waveBitmap}; regenerate on change. */
    public int       viewHeight;
    /** Width of one wave period in the tile bitmap. */
    public int       bitmapWidth;

    /** Set when a property affecting the wave tile changes. */
    public boolean   isPathDirty             = true;
    /** Set when gradient colors, orientation, or view size changes. */
    public boolean   isGradientDirty         = true;

    // -------------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------------

    public DynamicWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DynamicWaveView);
        try {
            setUp(a);
        } finally {
            // Recycled even when setUp throws.
            a.recycle();
        }
    }

    // -------------------------------------------------------------------------
    // Public API — Wave configuration
    // -------------------------------------------------------------------------

    public float getAmplitude() { return amplitude; }
    public float getAmplitudeFadeEdge() { return amplitudeFadeEdge; }
    public long getAnimDuration()       { return animDuration; }
    public int  getBackgroundColor()    { return backgroundColor; }
    /** Wave sample density in pixels (lower = more detailed). */
    public float getDensity()           { return density; }
    public float getFrequency()         { return frequency; }

    public int   getNumberOfWaves()     { return waveCount; }

    /**
     * Returns the wave amplitude at the current animated position — 0 at edges,
     * full over the middle.
     */
    public float getEffectiveAmplitude() { return amplitude * computeAmplitudeScale(animatedWavePosition); }

    /** Returns the target of a running position animation, otherwise the current position. */
    public float getPositionAnimTarget() {
        if (positionAnimator != null && positionAnimator.isRunning()) {
            return positionAnimTarget;
        }
        return animatedWavePosition;
    }

    public float getPrimaryWaveLineWidth()   { return primaryLineWidth; }

    /** Current pulse alpha, which is the view alpha. */
    @Keep
    public float getPulseAlpha()        { return getAlpha(); }

    public float getSecondaryWaveLineWidth() { return secondaryLineWidth; }
    public int   getWaveColor()         { return waveColor; }

    /** Animated phase ratio (0–1). Driven by the shift animator. */
    @Keep
    public float getWaveShiftRatio()    { return waveShiftRatio; }

    /** Returns the current animated wave position (0-1). */
    @Keep
    public float getWaveXAxisPositionMultiplier() { return animatedWavePosition; }

    public void setAmplitude(float amp) { this.amplitude = amp; isPathDirty = true; invalidate(); }
    /**
     * The fade is applied per frame through computeAmplitudeScale, so the tile does not need
     * regenerating.
     */
    public void setAmplitudeFadeEdge(float fadeEdge) { this.amplitudeFadeEdge = Math.max(0f, Math.min(0.5f, fadeEdge)); invalidate(); }
    public void setAnimDuration(long d) { this.animDuration = d; if (waveAnimator != null) waveAnimator.setDuration(d); }
    @Override
    public void setBackgroundColor(int backgroundColor) { this.backgroundColor = backgroundColor; invalidate(); }

    /**
     * Enables or disables clipping child views to the wave surface.
     * When enabled, children are isolated into an offscreen layer and clipped
     * to the current wave outline using a SRC_IN composite.
     *
     * @param enabled {@code true} to clip children to the wave shape.
     */
    public void setClipChildrenToWave(boolean enabled) {
        this.clipChildren = enabled;
        invalidate();
    }
    public void setDensity(float density) { this.density = density; isPathDirty = true; invalidate(); }
    public void setFrequency(float frequency) { this.frequency = frequency; isPathDirty = true; invalidate(); }

    /**
     * Sets multiple gradient colors for the wave surface.
     *
     * Example:   {@code setGradientColors(Color.RED, Color.YELLOW, Color.BLUE);}
     *
     * A single color replaces the wave color instead.
     *
     * @param colors colors to blend across the surface, evenly distributed
     */
    public void setGradientColors(final int... colors) {
        if (colors != null && colors.length > 1) {
            this.gradientColors = colors;
        } else if (colors != null && colors.length == 1) {
            this.gradientColors = null;
            this.waveColor = colors[0];
        } else {
            this.gradientColors = null;
        }
        // The tile must be redrawn because switching between gradient and solid color changes the
        // tile's color.
        isPathDirty = true;
        isGradientDirty = true;
        invalidate();
    }
    public void setGradientOrientation(final boolean vertical) {
        this.gradientVertical = vertical;
        isGradientDirty = true;
        invalidate();
    }
    public void setNumberOfWaves(int n) { this.waveCount = n; isPathDirty = true; invalidate(); }
    public void setPrimaryWaveLineWidth(float w) { this.primaryLineWidth = w; isPathDirty = true; invalidate(); }

    /** Sets the view alpha for pulsing. Called by the pulse animator. */
    @Keep
    public void setPulseAlpha(final float alpha) { setAlpha(alpha); }

    public void setSecondaryWaveLineWidth(float w) { this.secondaryLineWidth = w; isPathDirty = true; invalidate(); }
    public void setWaveColor(int c) { this.waveColor = c; isPathDirty = true; invalidate(); }

    /** Wave animator target — drives scroll phase. Triggers redraw only when ratio actually changes. */
    @Keep
    public void setWaveShiftRatio(float ratio) { if (waveShiftRatio != ratio) { waveShiftRatio = ratio; invalidate(); } }

    /** Apply an animated wave position target — clamps and triggers a redraw. */
    @Keep
    public void setWaveXAxisPositionMultiplier(final float target) {
        final float c = Math.max(0f, Math.min(1f, target));
        // Position is applied at draw time through the shader matrix, so the tile stays valid.
        animatedWavePosition = c;
        invalidate();
    }

    // -------------------------------------------------------------------------
    // Builder-based configuration
    // -------------------------------------------------------------------------

    /**
     * Configures the view from {@code params}, then rebuilds the paints and
     * the wave animator.
     */
    private void setUpWithBuilder(final WaveParams params) {
        waveCount           = params.numberOfWaves;
        frequency            = params.frequency;
        amplitude            = params.amplitude;
        density              = params.density;

        primaryLineWidth     = params.primaryWaveWidth;
        secondaryLineWidth   = params.secondaryWaveWidth;
        backgroundColor      = params.backgroundColor;
        waveColor            = params.waveColor;
        animatedWavePosition = params.positionMultiplier;
        animDuration         = params.animDuration;
        phaseReversed        = params.reverse;
        amplitudeFadeEdge    = params.amplitudeFadeEdge;
        clipChildren         = params.clipChildren;

        initPaints();
        createWaveAnimator();
    }

    // -------------------------------------------------------------------------
    // Public API — Animation helpers + Pulse animation
    // -------------------------------------------------------------------------

    /**
     * Animates the wave position from the current value to {@code target}
     * over {@code duration} ms.
     *
     * <p>Convenience wrapper around {@link #animatePositionWithThresholds}
     * with no threshold values and no callback.</p>
     *
     * @param target   Normalized position 0-1 (0 = top, 1 = bottom).
     * @param duration Animation duration in milliseconds.
     */
    public void animatePosition(final float target, final long duration) { animatePositionWithThresholds(target, duration, null, null); }

    /**
     * Animates the wave position to {@code target} with a single threshold.
     * Pass {@link Float#NaN} as {@code threshold} for no threshold.
     *
     * <p>Equivalent to calling
     * {@link #animatePositionWithThresholds(float, long, float[], WaveCallback)}
     * with a single-element array.</p>
     *
     * @param target    Normalized position 0-1.
     * @param duration  Animation duration in milliseconds.
     * @param threshold Value 0-1 at which {@link WaveCallback#onThresholdCrossed}
     *                  fires; {@link Float#NaN} disables it.
     * @param callback  Receives position-changed and threshold callbacks.
     */
    public void animatePositionWithThresholdValue(final float target, final long duration, final float threshold, final WaveCallback callback) {
        if (Float.isNaN(threshold)) {
            animatePositionWithThresholds(target, duration, null, callback);
        } else {
            animatePositionWithThresholds(target, duration, new float[]{threshold}, callback);
        }
    }

    /**
     * Animates the wave position to {@code target} without thresholds,
     * reporting the end of the animation to {@code callback}.
     *
     * @param target   Normalized position 0-1.
     * @param duration Animation duration in milliseconds.
     * @param callback Receives the position-changed callback.
     */
    public void animatePositionWithCallback(final float target, final long duration, final WaveCallback callback) {
        animatePositionWithThresholds(target, duration, null, callback);
    }

    /**
     * Animates the wave position from the current value to {@code target}
     * over {@code duration} ms.
     *
     * <p>If {@code thresholdValues} is {@code null}, no threshold callbacks
     * fire. Each threshold in the array fires {@link WaveCallback#onThresholdCrossed}
     * at most once per animation. Thresholds are matched against the raw
     * animator value during playback.</p>
     *
     * @param target          Normalized position 0-1 (0 = top, 1 = bottom).
     * @param duration        Animation duration in milliseconds.
     * @param thresholdValues Array of threshold values (0-1), or {@code null}.
     * @param callback        Receives threshold-crossed and position-changed events.
     */
    public void animatePositionWithThresholds(final float target, final long duration, final float[] thresholdValues, final WaveCallback callback) {
        // This must run before the callback and threshold fields are reassigned. Cancelling a
        // started animator fires its end listener synchronously, which reports to the previous
        // callback with wasAnimated false and then nulls waveCallback, thresholds and
        // thresholdFired. Doing it later would wipe the new animation's state.
        cancelPositionAnimator();

        final float clamped     = Math.max(0f, Math.min(1f, target));
        // Read after the cancel, so an interrupted animation continues from wherever it stopped
        // rather than from its old start or target.
        final float animFrom    = animatedWavePosition;

        // Track the current target — read via getPositionAnimTarget().
        positionAnimTarget = clamped;

        waveCallback    = callback;
        thresholdReached = false;
        ascending       = clamped < animFrom;  // true = wave moving up (decreasing Y)

        // Sort thresholds in the order the animation will cross them.
        if (thresholdValues != null && thresholdValues.length > 0) {
            // This is a copy, so the caller's array is not reordered.
            thresholds = thresholdValues.clone();
            java.util.Arrays.sort(thresholds);
            // Sorting makes thresholds that are crossed in the same frame report in the order the
            // animation passes them.
            if (ascending) reverseArray(thresholds);
            thresholdFired = new boolean[thresholds.length];
        } else {
            thresholds     = null;
            thresholdFired = null;
        }

        positionAnimator = ObjectAnimator.ofFloat(this, "waveXAxisPositionMultiplier", animFrom, clamped);

        positionAnimator.setDuration(duration);
        positionAnimator.setInterpolator(new DecelerateInterpolator());
        if (callback != null && thresholds != null) {
            positionAnimator.addUpdateListener(anim -> notifyThresholds((float) anim.getAnimatedValue()));
        }

        positionAnimator.addListener(new AnimatorListenerAdapter() {
            // Kept per listener instance, so each animation reports only its own cancellation.
            private boolean cancelled = false;

            @Override
            public void onAnimationCancel(final Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                if (waveCallback != null) {
                    // This reports the actual position, which equals the target only when the
                    // animation was not cancelled.
                    waveCallback.onPositionChanged(animatedWavePosition, !cancelled, thresholdReached);
                }
                // The shared fields are cleared so a later update listener or notifyThresholds
                // call finds nothing pending.
                waveCallback    = null;
                thresholds      = null;
                thresholdFired  = null;
                thresholdReached = false;
            }
        });

        positionAnimator.start();
    }

    /** Starts a pulse animation using the most recently configured alpha range and period duration. */
    public void startPulse() { startPulseAnimation(pulseAlphaMin, pulseAlphaMax, pulsePeriodDuration, null); }

    /**
     * Starts a repeating pulse animation (alpha oscillating between {@code minAlpha} and {@code maxAlpha}).
     *
     * <p>Clamps the parameters (alpha 0-1, duration ≥ 50ms) and
     * builds and starts the pulse animator.</p>
     *
     * @param minAlpha minimum alpha (0-1; e.g. 0.003f for near-invisible)
     * @param maxAlpha maximum alpha (0-1; typically 1.0)
     * @param duration pulse period duration in milliseconds
     * @param listener optional listener
     */
    public void startPulseAnimation(float minAlpha, float maxAlpha, long duration, final PulseListener listener) {
        // Listeners are removed before the cancel, so the old animator's repeat callback cannot
        // touch the new cycle count. This also resets alpha to 1 first.
        cancelPulse(false);
        // Clamp parameters to a safe range
        minAlpha = Math.max(0f, Math.min(1f, minAlpha));
        // maxAlpha is raised to at least minAlpha, so the range is never inverted.
        maxAlpha = Math.max(minAlpha, Math.min(1f, maxAlpha));
        duration = Math.max(50L, duration);

        // Remember pulse params for startPulse() and stopPulse()
        pulseAlphaMin      = minAlpha;
        pulseAlphaMax      = maxAlpha;
        pulsePeriodDuration = duration;
        pulseCycleCount    = 0;

        // Pulse alpha using a single setPulseAlpha property
        pulseAnimator = ObjectAnimator.ofFloat(this, "pulseAlpha", maxAlpha, minAlpha);
        pulseAnimator.setDuration(duration);
        pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        pulseAnimator.setRepeatMode(ValueAnimator.REVERSE);
        pulseAnimator.setInterpolator(new LinearInterpolator());
        pulseAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(final Animator animation) {
                pulseCycleCount++;
            }
        });

        isPulseAnimRunning.set(true);
        pulseAnimator.start();
    }

    // -------------------------------------------------------------------------
    // Lifecycle
    // -------------------------------------------------------------------------

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isAttached.get()) {
            startWaveAnimator();
        }
    }

    /**
     * Cancels all running animators.
     */
    @Override
    public void onDetachedFromWindow() {
        cancelWaveAnimator();
        cancelPositionAnimator();
        cancelPulse(false);
        super.onDetachedFromWindow();
    }

    // -------------------------------------------------------------------------
    // Drawing
    // -------------------------------------------------------------------------

    @Override
    public void onDraw(final Canvas canvas) {
        // Regenerate waveBitmap if needed, but cache is preserved across onDraw calls.
        if (isPathDirty) regenerateBitmap();

        // The gradient shader is rebuilt lazily, once per change.
        if (isGradientDirty) updateGradientShader();

        canvas.drawColor(backgroundColor);

        // waveShader stays null until the tile has been built with a nonzero size. Only the
        // background is drawn until then.
        if (waveShader == null || viewWidth <= 0 || viewHeight <= 0) return;

        // animatedWavePosition=0 puts the baseline at the top; 1 at the bottom.
        // The gradient runs from the scaled wave curve straight down to the view bottom.
        final float scale         = Math.max(0.001f, computeAmplitudeScale(animatedWavePosition));
        // Baseline tracks animatedWavePosition — separate from amplitude.
        final float rawBaseline   = viewHeight * animatedWavePosition;
        final float finalBaseline = rawBaseline;
        final float amp           = amplitudePx * scale;
        final float xOff          = waveShiftRatio * bitmapWidth;
        localMatrix.reset();
        // This scales the tile vertically about its own baseline, so a fading amplitude flattens
        // the wave around the surface line. The translation then moves that baseline to viewHeight
        // × position and scrolls by a fraction of one tile. For example, with height 400, position
        // 0.5 and tile baseline 64, the shift is 200 − 64 = 136 px.
        localMatrix.setScale(1f, scale, 0f, baseline);
        localMatrix.postTranslate(xOff, finalBaseline - baseline);
        waveShader.setLocalMatrix(localMatrix);

        // The gradient colours the drawn wave through SRC_IN in an offscreen layer.
        if (gradientShader != null) {
            // Gradient spans from the wave crest down to the view bottom.
            // Clamp gradientTop to prevent negative rect bounds at x=0 (scale~0)
            final float gradientBottom = viewHeight;
            // The top is kept at or above zero and at least 1 px above the bottom, so the vertical
            // gradient scale never reaches zero or goes negative.
            float gradientTop = Math.max(0f, finalBaseline - amp);
            if (gradientTop >= gradientBottom) gradientTop = gradientBottom - 1f;
            gradientMatrix.reset();
            if (gradientVertical) {
                // Vertical: map the gradient's 0→1 onto gradientTop→gradientBottom
                gradientMatrix.setScale(1f, gradientBottom - gradientTop);
                gradientMatrix.postTranslate(0, gradientTop);
            } else {
                // Horizontal: scale X space so gradient maps 0→viewWidth to 0→1
                gradientMatrix.setScale(viewWidth, 1f);
            }
            gradientShader.setLocalMatrix(gradientMatrix);
            // The offscreen layer confines the SRC_IN gradient to the wave pixels just drawn.
            // Without it, the gradient would also composite against the background color painted
            // above.
            final int gradLayer = canvas.saveLayer(0, 0, viewWidth, viewHeight, null);
            canvas.drawRect(0, 0, viewWidth, viewHeight, fillPaint);
            canvas.drawRect(0, 0, viewWidth, viewHeight, gradientPaint);
            canvas.restoreToCount(gradLayer);
        } else {
            canvas.drawRect(0, 0, viewWidth, viewHeight, fillPaint);
        }
    }

    @Override
    public void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // Both the tile and the gradient depend on the size, so both are rebuilt on the next draw.
        isPathDirty = true;
        isGradientDirty = true;
    }

    // -------------------------------------------------------------------------
    // Internal — geometry operations
    // -------------------------------------------------------------------------

    /**
     * Builds {@link #wavePath} as the closed area between the topmost wave
     * curve and the bottom of the view. Used to clip the children.
     */
    public final void buildWavePath(final int w, final int h) {
        wavePath.reset();

        // Position 0 leaves the path empty, and position 1 covers the whole view.
        if (animatedWavePosition <= 0f) return;
        if (animatedWavePosition >= 1f) {
            // Full fill — just close as a rect
            wavePath.addRect(0, 0, w, h, Path.Direction.CW);
            return;
        }
        // Brings bitmapWidth and amplitudePx up to date. Both are derived from the cached view
        // size, not from w and h.
        if (isPathDirty) regenerateBitmap();
        if (bitmapWidth <= 0 || amplitudePx <= 0f) {
            // No wave tile: flat surface at the baseline
            final float baseline = h * animatedWavePosition;
            if (baseline < h) {
                wavePath.moveTo(0, baseline);
                wavePath.lineTo(w, baseline);
                wavePath.lineTo(w, h);
                wavePath.lineTo(0, h);
                wavePath.close();
            }
            return;
        }

        final float scale = Math.max(0.001f, computeAmplitudeScale(animatedWavePosition));
        final float baseline = h * animatedWavePosition;
        final float amp = amplitudePx * scale;
        final float xOffset = waveShiftRatio * bitmapWidth;
        // This uses the same period and phase formula as the tile in regenerateBitmap, so the
        // child clip outline follows the drawn wave pixel for pixel.
        final double freq = (2.0 * Math.PI) / bitmapWidth;
        // The step is at least 1 px, so the sampling loop always advances.
        final float step = Math.max(density, 1f);

        // With virtually no amplitude the surface is a flat line.
        if (amp < 0.5f) {
            if (baseline < h) {
                wavePath.moveTo(0, baseline);
                wavePath.lineTo(w, baseline);
                wavePath.lineTo(w, h);
                wavePath.lineTo(0, h);
                wavePath.close();
            }
            return;
        }

        // Build closed region: wave curve (top) → down right side → flat bottom → up left side.
        boolean first = true;
        float x = 0;
        while (x <= w) {
            final float y = Math.max(0f, computeMinWaveY(x, baseline, amp, freq, xOffset));
            if (first) { wavePath.moveTo(x, y); first = false; }
            else       wavePath.lineTo(x, y);
            x += step;
        }
        // Right edge: wave surface → bottom
        final float endY = Math.max(0f, computeMinWaveY(w, baseline, amp, freq, xOffset));
        wavePath.lineTo(w, endY);
        wavePath.lineTo(w, h);
        wavePath.lineTo(0, h);
        wavePath.close();
    }

    // -------------------------------------------------------------------------
    // Internal — Animations
    // -------------------------------------------------------------------------

    /**
     * Scans the thresholds array and fires
     * {@link WaveCallback#onThresholdCrossed} for any threshold the animator
     * has crossed since this method was last called. A threshold is "crossed"
     * when the position passes through it, direction-aware via
     * {@link #ascending}.
     */
    public final void notifyThresholds(final float raw) {
        if (thresholds == null || waveCallback == null) return;
        // Each threshold fires at most once per animation; the fired flags
        // skip thresholds that were already reported.
        for (int i = 0; i < thresholds.length; i++) {
            if (thresholdFired[i]) continue;
            final float th = thresholds[i];
            // Moving up means the values decrease, so a threshold counts as crossed once the value
            // is at or below it. A threshold already passed at the start fires on the first
            // update. For example, animating from 0.8 to 0.2 with thresholds 0.9 and 0.5, 0.9
            // fires immediately.
            if (ascending ? raw <= th : raw >= th) {
                thresholdFired[i] = true;
                thresholdReached = true;
                waveCallback.onThresholdCrossed(th, raw);
            }
        }
    }

    // -------------------------------------------------------------------------
    // Internal — View init
    // -------------------------------------------------------------------------

    private void setUp(final TypedArray a) {
        float phaseShift = -0.05f;
        if (a != null) {
            waveCount       = a.getInt(R.styleable.DynamicWaveView_d_waveNumberOfWaves, 3);
            frequency        = a.getFloat(R.styleable.DynamicWaveView_d_waveFrequency, 2.0f);
            amplitude        = a.getFloat(R.styleable.DynamicWaveView_d_waveAmplitude, 0.15f);
            phaseShift       = a.getFloat(R.styleable.DynamicWaveView_d_wavePhaseShift, -0.05f);

            density          = a.getFloat(R.styleable.DynamicWaveView_d_waveDensity, 5f);
            primaryLineWidth   = a.getFloat(R.styleable.DynamicWaveView_d_wavePrimaryLineWidth, 3f);
            secondaryLineWidth  = a.getFloat(R.styleable.DynamicWaveView_d_waveSecondaryLineWidth, 1f);
            backgroundColor  = a.getColor(R.styleable.DynamicWaveView_d_waveBackgroundColor, Color.BLACK);
            waveColor        = a.getColor(R.styleable.DynamicWaveView_d_waveColor, Color.WHITE);
            animatedWavePosition         = a.getFloat(R.styleable.DynamicWaveView_d_waveXAxisPositionMultiplier, 0.5f);
            amplitudeFadeEdge = a.getFloat(R.styleable.DynamicWaveView_d_waveAmplitudeFadeEdge, 0.15f);
            clipChildren     = a.getBoolean(R.styleable.DynamicWaveView_d_waveClipChildren, true);

            clampPositionMultiplier();
            clampAmplitudeFadeEdge();
        } else {
            // No XML attributes — sensible defaults for builder-based usage
            waveCount       = 3;
            frequency        = 2.0f;
            amplitude        = 0.15f;
            density          = 5f;
            primaryLineWidth   = 3f;
            secondaryLineWidth  = 1f;
            backgroundColor  = Color.BLACK;
            waveColor        = Color.WHITE;
            animatedWavePosition         = 0.5f;
            amplitudeFadeEdge = 0.15f;
        }
        updateWaveTiming(phaseShift);
        initPaints();
        createWaveAnimator();
    }

    public final void initPaints() {
        // ViewGroups skip onDraw by default, and the wave is painted there.
        setWillNotDraw(false);

        // Fill paint for the wave tile shader
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);

        // Gradient shader drawn over the wave through SRC_IN.
        gradientPaint = new Paint();
        gradientPaint.setAntiAlias(true);
        gradientPaint.setXfermode(new android.graphics.PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        wavePaint = new Paint();
        wavePaint.setAntiAlias(true);
        wavePaint.setColor(0xFFFFFFFF);
        wavePaint.setStyle(Paint.Style.FILL);

        // Child-clip paint — SRC_IN clips children to wavePath
        childClipPaint = new Paint();
        childClipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // Matrices reused on every draw call to avoid per-frame allocation.
        localMatrix = new Matrix();
        gradientMatrix = new Matrix();

        wavePath = new Path();
    }

    /** Restores {@code pulseCycleCount} to zero. */
    public final void resetPulseCycle() {
        pulseCycleCount = 0;
    }

    /** Number of frames drawn with children clipped to the wave. */
    public int          drawCount       = 0;

    /**
     * Clips children to the wave outline via SRC_IN on an offscreen layer.
     *
     * <p>The clip path is rebuilt on every call while at least one child
     * is visible and clipping is enabled.</p>
     */
    @Override
    public void dispatchDraw(final Canvas canvas) {
        final int childCount = getChildCount();
        boolean hasVisibleChild = false;
        if (clipChildren && childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                if (getChildAt(i).getVisibility() == VISIBLE) { hasVisibleChild = true; break; }
            }
        }

        if (!clipChildren || !hasVisibleChild) {
            super.dispatchDraw(canvas);
            return;
        }

        final int w = getWidth();
        final int h = getHeight();

        if (w <= 0 || h <= 0) { super.dispatchDraw(canvas); return; }

        buildWavePath(w, h);

        // Nothing of the wave is visible (e.g. position 0): children are not drawn.
        if (wavePath.isEmpty()) return;
        drawCount++;

        // The outer layer first receives the opaque wave shape as a mask.
        final int outerSave = canvas.saveLayer(0f, 0f, w, h, null);
        // Draw wave shape only
        canvas.drawPath(wavePath, wavePaint);
        // Isolate children → SRC_IN → clips to wave
        final int childSave = canvas.saveLayer(0f, 0f, w, h, childClipPaint);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(childSave);     // child layer composites clipped
        canvas.restoreToCount(outerSave);     // outer layer composites everything
    }

    // -------------------------------------------------------------------------
    // Pulse animation — external API
    // -------------------------------------------------------------------------

    /**
     * Stops the running pulse animation and animates the
     * view alpha back to 1.0.
     */
    public void stopPulse() {
        // Does nothing unless a pulse is running.
        if (isPulseAnimRunning.get() && pulseAnimator != null) {
            isPulseAnimRunning.set(false);
            pulseAnimator.removeAllListeners();
            pulseAnimator.cancel();
            pulseAnimator = null;
            // Route alpha restoration through setPulseAlpha
            final float currentAlpha = getAlpha();
            // Near full opacity the restore animation would last only a few milliseconds, so alpha
            // is set at once.
            if (currentAlpha >= 0.99f) {
                // Already nearly opaque — set full alpha directly
                setPulseAlpha(1.0f);
                resetPulseCycle();
                return;
            }
            final ObjectAnimator restore = ObjectAnimator.ofFloat(this, "pulseAlpha", currentAlpha, 1.0f);
            // The restore time is proportional to the remaining alpha. For example, alpha 0.4 with
            // a 1500 ms period gives 900 ms.
            restore.setDuration((long)((1.0f - currentAlpha) * pulsePeriodDuration));
            restore.setInterpolator(new DecelerateInterpolator());
            restore.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(final Animator a) {
                    resetPulseCycle();
                }
            });
            pulseAnimator = restore;
            restore.start();
        }
    }

    /**
     * Stops a running pulse immediately and restores full alpha.
     * Used by startPulseAnimation and onDetachedFromWindow.
     *
     * @param resetCycle {@code true} to reset the cycle count through {@link #resetPulseCycle()}.
     */
    public final void cancelPulse(final boolean resetCycle) {
        isPulseAnimRunning.set(false);
        if (pulseAnimator != null) {
            pulseAnimator.removeAllListeners();
            pulseAnimator.cancel();
            pulseAnimator = null;
        }
        setPulseAlpha(1.0f);
        if (resetCycle) resetPulseCycle();
        else pulseCycleCount = 0;
    }

    // -------------------------------------------------------------------------
    // Internal — Animators
    // -------------------------------------------------------------------------

    public final void cancelPositionAnimator() {
        if (positionAnimator != null) {
            positionAnimator.cancel();
            positionAnimator = null;
        }
    }

    public final void startWaveAnimator() {
        // Does nothing if the animator is already running, so a repeat attach does not restart the
        // scroll from its start.
        if (waveAnimator != null && !waveAnimator.isRunning()) {
            waveAnimator.start();
        }
    }

    public final void cancelWaveAnimator() {
        if (waveAnimator != null) {
            waveAnimator.cancel();
            // Keep instance — restart doesn't need to recreate it.
        }
    }

    // -------------------------------------------------------------------------
    // Attribute clamps — enforce valid ranges for values read from XML.
    // -------------------------------------------------------------------------

    public final void clampAmplitudeFadeEdge()  { amplitudeFadeEdge = Math.max(0f, Math.min(0.5f, amplitudeFadeEdge)); }
    public final void clampPositionMultiplier() { animatedWavePosition = Math.max(0f, Math.min(1f, animatedWavePosition)); }

    /**
     * Reverses the elements of {@code arr} in-place, used to match the sorted
     * {@link #thresholds} to the animation direction.
     */
    public static void reverseArray(final float[] arr) {
        int i = 0;
        int j = arr.length - 1;
        while (i < j) {
            final float tmp = arr[i];
            arr[i] = arr[j];
            arr[j] = tmp;
            i++;
            j--;
        }
    }

    public final void createWaveAnimator() {
        // Linear scroll over one tile width, from one edge to the other.
        final float from = phaseReversed ? 0f : 1f;
        final float to   = phaseReversed ? 1f : 0f;
        waveAnimator = ObjectAnimator.ofFloat(this, "waveShiftRatio", from, to);
        waveAnimator.setRepeatCount(ValueAnimator.INFINITE);
        waveAnimator.setDuration(animDuration);
        waveAnimator.setInterpolator(new LinearInterpolator());
    }

    /**
     * Computes the minimum wave Y (topmost wave) at a given x position,
     * accounting for stroke width and anti-alias bleed so the clip
     * path covers the full wave surface.
     */
    public final float computeMinWaveY(final float x, final float baseline, final float amp, final double freq, final float xOffset) {
        // With waveCount 0 the loop never runs and Float.MAX_VALUE is returned.
        float minY = Float.MAX_VALUE;
        for (int i = 0; i < waveCount; i++) {
            // The per-wave phase offset 2πi/waveCount matches the offset used for wave i in the
            // tile.
            final double phase = (x - xOffset) * freq + (2.0 * Math.PI * i) / waveCount;
            // The top of the stroke sits half a line width above the curve, scaled like the
            // amplitude. A further 1.5 px covers anti-aliased edge pixels. For example, a 3 px
            // primary line at full scale lifts the curve by 1.5 + 1.5 = 3 px.
            final float y = (float)(baseline + amp * Math.sin(phase))
                          - ((i == 0 ? primaryLineWidth : secondaryLineWidth) / 2f)
                            * Math.max(0.001f, computeAmplitudeScale(animatedWavePosition))
                          - 1.5f;
            if (y < minY) minY = y;
        }
        return minY;
    }

    /** Smoothstep: zero derivative at both edges. */
    public static float smoothStep(final float t) {
        // Defined for t in 0–1, rising from 0 to 1 with a slope of zero at both ends.
        return t * t * (3f - 2f * t);
    }

    public final float computeAmplitudeScale(final float pos) {
        // The wave is flat at the endpoints, so the surface becomes a straight line at the top or
        // bottom.
        if (pos <= 0f || pos >= 1f) return 0f;         // endpoints: flat
        if (amplitudeFadeEdge <= 0f) return 1f;
        final float fade = Math.min(amplitudeFadeEdge, 0.5f);
        // For example, with a fade of 0.15, position 0.075 gives t = 0.5 and a smoothstep of 0.5.
        if (pos < fade) return smoothStep(pos / fade);              // 0→1 near top
        if (pos > 1f - fade) return smoothStep((1f - pos) / fade); // 1→0 near bottom
        return 1f;
    }

    /**
     * Derives the scroll duration and direction from the phase shift per
     * frame (assuming 60 frames per second).
     */
    public final void updateWaveTiming(final float phaseShift) {
        if (phaseShift == 0f) {
            animDuration  = 2000L;
            phaseReversed = true;
        } else {
            phaseReversed = phaseShift < 0f;
            // Converts a phase shift per frame at 60 frames per second into the time for one full
            // period, clamped to 50 ms–60 s. For example, −0.05 gives 2π / 3 ≈ 2.094 s, so 2094
            // ms, with the direction reversed.
            animDuration  = Math.max(50L, Math.min((long)((2 * Math.PI) / (Math.abs(phaseShift) * 60.0) * 1000.0), 60_000L));
        }
    }

    public final void updateGradientShader() {
        if (gradientColors != null && gradientColors.length > 1) {
            if (gradientVertical) {
                gradientShader = new LinearGradient(0f, 0f, 0f, 1f, gradientColors, null, Shader.TileMode.CLAMP);
            } else {
                gradientShader = new LinearGradient(0f, 0f, 1f, 0f, gradientColors, null, Shader.TileMode.CLAMP);
            }
            gradientPaint.setShader(gradientShader);
        } else {
            gradientShader = null;
            gradientPaint.setShader(null);
        }
        isGradientDirty = false;
    }

    public final void regenerateBitmap() {
        // Without a size the tile is not built and isPathDirty stays set, so the next draw tries
        // again.
        if (viewWidth <= 0 || viewHeight <= 0) return;
        final float freq = Math.max(0.1f, frequency);
        // Width of one wave period. It is viewWidth / frequency, at least 1 px and at most twice
        // the view width. For example, 1080 px at frequency 2 gives 540, which is two periods
        // across the view. Frequency is floored at 0.1, and 1080 / 0.1 is capped to 2160.
        final int   bw   = Math.max(1, Math.min((int) Math.ceil((double) viewWidth / freq), viewWidth * 2));

        // Recreate the bitmap if the cached one doesn't match the required size —
        // or just erase it in place if it does.
        if (waveBitmap != null && waveBitmap.getWidth() == bw && waveBitmap.getHeight() == viewHeight) {
            waveBitmap.eraseColor(Color.TRANSPARENT);
        } else {
            // The old bitmap is released only here. waveShader is rebuilt below so it never points
            // at a recycled bitmap.
            if (waveBitmap != null) waveBitmap.recycle();
            waveBitmap = Bitmap.createBitmap(bw, viewHeight, Bitmap.Config.ARGB_8888);
        }
        bitmapWidth = bw;
        // Amplitude is a fraction of the view height. For example, 0.15 × 400 = 60 px.
        amplitudePx = viewHeight * amplitude;
        final float maxStrokeWidth = Math.max(Math.max(primaryLineWidth, secondaryLineWidth), 4f);
        // Puts the crest (baseline − amplitudePx) one stroke width below the tile top, so the
        // stroke is not cut off. For example, height 400 and amplitude 0.15 give amplitudePx 60,
        // and with the 4 px stroke floor the baseline is 64.
        baseline    = amplitudePx + maxStrokeWidth;
        // Keep the baseline no lower than the middle of the tile.
        if (baseline > viewHeight * 0.5f) baseline = viewHeight * 0.5f;

        final Canvas bCanvas = new Canvas(waveBitmap);
        // Exactly one sine period spans the tile, so its left and right edges meet when the shader
        // repeats it.
        final double fullFreq = (2.0 * Math.PI) / bitmapWidth;
        final int[] colors = gradientColors;
        final boolean hasGradient = colors != null && colors.length > 1;
        final Paint bPaint = new Paint();
        bPaint.setAntiAlias(true);
        // FILL_AND_STROKE thickens the curve by the line width as well as filling below it.
        bPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        final Path bPath = new Path();

        // Draw secondary waves first so the primary wave (p=0) ends on top
        for (int p = waveCount - 1; p >= 0; p--) {
            // Falloff: primary wave fully opaque, others at 255 / (p + 1)
            final int alpha = p == 0 ? 255 : 255 / (p + 1);
            if (hasGradient) {
                // With a gradient the tile is white, and only its alpha carries the falloff. The
                // SRC_IN gradient supplies the hue, so the tile has to be redrawn when gradient
                // colors are switched on or off.
                bPaint.setColor(Color.argb(alpha, 255, 255, 255));
            } else {
                bPaint.setColor(withAlpha(waveColor, alpha / 255f));
            }
            bPaint.setStrokeWidth(p == 0 ? primaryLineWidth : secondaryLineWidth);
            // Spreads the waves evenly over one period. For example, three waves get offsets 0,
            // 2π/3 and 4π/3.
            final double phaseOffset = (2.0 * Math.PI * p) / waveCount;
            bPath.reset();
            boolean first = true;
            float x = 0f;
            while (x <= bitmapWidth) {
                final float y = (float)(baseline + amplitudePx * Math.sin(x * fullFreq + phaseOffset));
                if (first) { bPath.moveTo(x, y); first = false; }
                else bPath.lineTo(x, y);
                x += Math.max(density, 1f);
            }
            // Close wave curve to bitmap bottom so the wave region is filled solid.
            final float lastY = (float)(baseline + amplitudePx * Math.sin(bitmapWidth * fullFreq + phaseOffset));
            bPath.lineTo(bitmapWidth, lastY);
            bPath.lineTo(bitmapWidth, viewHeight);
            bPath.lineTo(0, viewHeight);
            bPath.close();
            bCanvas.drawPath(bPath, bPaint);
        }

        // REPEAT across X lets the one-period tile scroll seamlessly. CLAMP down Y extends the
        // tile's top row, which is transparent, above it and its bottom row, which is filled,
        // below it. The surface therefore stays solid to the view bottom whatever the vertical
        // translation.
        waveShader = new BitmapShader(waveBitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
        fillPaint.setShader(waveShader);

        isPathDirty = false;
    }

    /**
     * Listener that can be passed to
     * {@link #startPulseAnimation(float, float, long, PulseListener)}.
     */
    public interface PulseListener {
    }
}
