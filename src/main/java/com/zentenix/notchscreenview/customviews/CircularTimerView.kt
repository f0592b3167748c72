/*
 * Draws a circular countdown control that is either an idle filled disc with a ring outline or a
 * running arc that grows clockwise from the top around a rounded square. startTimer drives a
 * linear ValueAnimator from 0 to 1 over the configured seconds, and each frame stores the value in
 * progress and redraws. onDraw reads state and progress to choose the picture. stop, reached by
 * the caller or by the animation's end callback, returns to IDLE with progress 0.
 */
package com.zentenix.notchscreenview.customviews

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import com.intuit.sdp.R
import kotlin.math.min

class CircularTimerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    enum class TimerState { IDLE, RUNNING }

    /**
     * Selects which branch of onDraw runs; only startTimer sets RUNNING and only stop sets IDLE.
     */
    private var state = TimerState.IDLE
    /**
     * Read only when startTimer runs, so changing it mid-run affects the next start, not the
     * current arc.
     */
    private var durationSeconds = 30
    /**
     * Fraction from 0 to 1 of the elapsed run; 0.25 gives a 90 degree sweep from 12 to 3 o'clock.
     */
    private var progress = 0f

    val boxSize = resources.getDimensionPixelSize(R.dimen._27sdp)
    val sdp4 = resources.getDimensionPixelSize(R.dimen._4sdp)
    val sdp2 = resources.getDimensionPixelSize(R.dimen._2sdp)

    private val animator = ValueAnimator()

    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#FF383C")
        style = Paint.Style.FILL
    }

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#FFFFFF")
        style = Paint.Style.FILL
    }

    private val idleRingPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#FFFFFF")
        style = Paint.Style.STROKE
        strokeWidth = context.resources.getDimensionPixelSize(R.dimen._5sdp).toFloat()
    }

    private val arcPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#FF383C")
        style = Paint.Style.STROKE
        strokeWidth = sdp4.toFloat()
        strokeCap = Paint.Cap.ROUND
    }

    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.RED
        style = Paint.Style.FILL
    }

    private val arcBounds = RectF()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // The circle fits the smaller side minus padding on both edges, e.g. a 100x80 view with
        // sdp2 = 4 gives size 72.
        val padding = sdp2
        val size = min(width, height) - padding * 2
        val strokeW = arcPaint.strokeWidth
        val cx = width / 2f
        val cy = height / 2f

        when (state) {

            // Both circles use the arc stroke width for their inset, so the idle ring, whose own
            // stroke is _5sdp, sits where the running arc would be.
            TimerState.IDLE -> {

                // Background circle
                canvas.drawCircle(cx, cy, size / 2f - strokeW / 2f, backgroundPaint)

                // Ring outline
                canvas.drawCircle(cx, cy, size / 2f - strokeW / 2f, idleRingPaint)
            }

            TimerState.RUNNING -> {

                // Background circle
                canvas.drawCircle(cx, cy, size / 2f, fillPaint)

                // Insetting by half the stroke keeps the arc's full stroke inside the filled
                // circle of radius size/2.
                val radius = size / 2f - strokeW / 2f

                arcBounds.set(
                    cx - radius,
                    cy - radius,
                    cx + radius,
                    cy + radius
                )

                // -90 degrees puts the start at the top, and a positive sweep runs clockwise.
                val sweep = progress * 360f

                canvas.drawArc(
                    arcBounds,
                    -90f,
                    sweep,
                    false,
                    arcPaint
                )

                drawDot(canvas, cx, cy)
            }
        }
    }

    // --------------------------------------------------
    // 🔴 Rounded Square Center Dot
    // --------------------------------------------------

    private fun drawDot(canvas: Canvas, cx: Float, cy: Float) {

        // The square is boxSize on each side, centered on the circle, with corners rounded by
        // sdp4.
        val half = (boxSize / 2).toFloat()
        val r = sdp4.toFloat()

        canvas.drawRoundRect(
            cx - half,
            cy - half,
            cx + half,
            cy + half,
            r,
            r,
            dotPaint
        )
    }

    fun setDuration(sec: Int) {
        durationSeconds = sec
    }

    fun startTimer() {

        // A second start while running is ignored, so it cannot restart the arc from zero.
        if (state == TimerState.RUNNING) return

        state = TimerState.RUNNING
        progress = 0f

        // Listeners are removed before cancel so an earlier run's end callback cannot call stop on
        // the new run.
        animator.removeAllUpdateListeners()
        animator.removeAllListeners()
        animator.cancel()
        animator.setFloatValues(0f, 1f)
        // Seconds become milliseconds, e.g. 30 gives 30000; a negative value makes ValueAnimator
        // throw.
        animator.duration = durationSeconds * 1000L
        animator.interpolator = LinearInterpolator()

        animator.addUpdateListener {
            progress = it.animatedValue as Float
            invalidate()
        }

        // When the full duration elapses, the end callback puts the view back to IDLE.
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                stop()
            }
        })

        animator.start()
        invalidate()
    }

    fun reset() {
        stop()
    }

    fun stop() {
        // Cancelling first stops update callbacks from setting progress again after the reset
        // below.
        animator.cancel()
        state = TimerState.IDLE
        progress = 0f
        invalidate()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops frame callbacks once the view is off screen; the end listener, if the animator was
        // running, then resets to IDLE.
        animator.cancel()
    }
}
