/*
 * Draws a battery-style bar, made of a rounded track with a gradient fill and a small pill at the
 * right end. onMeasure takes its height from the available height and its width from that height,
 * and it precomputes corner, pill and gap sizes. onSizeChanged turns those sizes into track and
 * pill bounds and a gradient across the track. onDraw measures the fill against the span from the
 * track's left edge to the pill's right edge and paints it twice, once clipped to the track and
 * once clipped to the pill, so the fill reaches into the pill but not into the gap between them.
 */
package com.zentenix.notchscreenview.customviews

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.toColorInt
import androidx.core.graphics.withClip

class CustomRoundCornerProgressBar(
    context: Context,
    attrs: AttributeSet?
) : View(context, attrs) {

    // ---------- Attributes ----------

    private var max = 100f
    var progress: Float = 95f
        set(value) {
            // Clamped to 0..max, so values outside the range draw as empty or full.
            field = value.coerceIn(0f, max)
            invalidate()
        }

    var dynamicHeight = true
        set(value) {
            // Only a change to true requests layout; setting it false keeps the current margin.
            if (value == field) return
            field = value
            if(value) requestLayout()
        }

    private var trackColor = "#AD4D823E".toColorInt()
    private var startColor = "#89FCB1".toColorInt()
    private var midColor = "#8FF878".toColorInt()
    private var endColor = "#90F95F".toColorInt()
    private var indicatorColor = "#AD4D823E".toColorInt()

    // ---------- Paints ----------

    private val trackPaint  = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val highlightPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val indicatorPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }

    // ---------- Geometry ----------

    private var padding = 0f
    private var indicatorHeight = 0f
    private var indicatorWidth = 0f
    private var gap = 0f
    private var cornerRadius = 0f
    private var fillCornerRadius = 0f

    private var lastMeasuredHeight: Int? = null

    private val trackBounds = RectF()
    private val indicatorBounds = RectF()
    private val progressBounds = RectF()

    private var gradient: LinearGradient? = null

    // ---------- Measure ----------

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        // The width spec is ignored. A height spec of 100 gives height 36 and width 78 (36 x 2.19
        // = 78.84, truncated), corner radius 12, pill 13.5 by about 4.46, and a gap of about 2.24.
        val height = (View.MeasureSpec.getSize(heightMeasureSpec) * 0.368f).toInt()
        val width = (height * 2.19f).toInt()

        // precompute geometry here
        cornerRadius = height / 3f
        indicatorHeight = height * 0.375f
        indicatorWidth = indicatorHeight * 0.33f
        gap = width * 0.0287f

        // The height check stops setting layoutParams, which requests another layout, on every
        // measure pass once the margin matches.
        if (height != lastMeasuredHeight && dynamicHeight) {
            lastMeasuredHeight = height

            (layoutParams as? ViewGroup.MarginLayoutParams)?.let { lp ->
                val endMargin = (height * 0.5f).toInt()
                if (lp.marginEnd != endMargin) {
                    lp.marginEnd = endMargin
                    layoutParams = lp
                }
            }
        }

        setMeasuredDimension(width, height)
    }

    // ---------- Layout ----------

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // The pill is centered vertically at the right edge, and the track ends one gap to its
        // left.
        val indicatorTop = (h - indicatorHeight) / 2f
        val startX = padding
        val indicatorLeft = w - padding - indicatorWidth

        trackBounds.set(
            startX,
            padding,
            indicatorLeft - gap,
            h - padding
        )

        // indicator pill bounds
        indicatorBounds.set(
            indicatorLeft,
            indicatorTop,
            indicatorLeft + indicatorWidth,
            indicatorTop + indicatorHeight
        )


        // progress rect starts at track left
        progressBounds.set(trackBounds)

        // The gradient spans only the track horizontally; with CLAMP, the fill inside the pill
        // takes the end color.
        gradient = LinearGradient(
            trackBounds.left, 0f,
            trackBounds.right, 0f,
            intArrayOf(startColor, midColor, endColor),
            floatArrayOf(0f, 0.5f, 1f),
            Shader.TileMode.CLAMP
        )
    }

    // ---------- Draw ----------

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // 1️⃣ Track (with rounded left + right corners)
        drawTrack(canvas)

        // Measured to the pill's right edge, so 100 percent fills both shapes; with the track
        // starting at 0 and the pill ending at 78, 50 percent gives 39 px.
        val progressWidth = (progress / max) * (indicatorBounds.right  - trackBounds.left)

        // 2️⃣ Clip track region before drawing progress
        val clipPath = Path().apply {
            addRoundRect(trackBounds, cornerRadius, cornerRadius, Path.Direction.CW)
        }

        canvas.withClip(clipPath) {
            drawProgress(canvas, progressWidth)
        }

        // 3️⃣ Indicator
        drawIndicator(canvas)

        val indicatorCornerRadius = indicatorBounds.width()*0.4f
        val clipIndicatorPath = Path().apply {
            addRoundRect(indicatorBounds, indicatorCornerRadius, indicatorCornerRadius,  Path.Direction.CW)
        }


        // The second pass paints the same fill rectangle clipped to the pill, so the part beyond
        // the gap shows there.
        canvas.withClip(clipIndicatorPath) {
            drawProgress(canvas, progressWidth)
        }
    }

    private fun drawTrack(canvas: Canvas) {
        trackPaint.color = trackColor
        canvas.drawRoundRect(trackBounds, cornerRadius, cornerRadius, trackPaint)
    }

    private fun drawProgress(canvas: Canvas, w: Float) {
        // No fill is drawn at 0, so an empty bar shows only the track and pill colors.
        if (progress <= 0f) return

        progressPaint.shader = gradient

        // fillCornerRadius stays 0, so the rectangle is square and the rounded look comes only
        // from the clip paths in onDraw.
        canvas.drawRoundRect(
            RectF(
                trackBounds.left, trackBounds.top,
                w+trackBounds.left, trackBounds.bottom
            ),
            fillCornerRadius, fillCornerRadius, progressPaint
        )
    }

    /**
     * The pill's corner radius is 40% of its width, the same as the clip radius used for the fill
     * inside it.
     */
    private fun drawIndicator(canvas: Canvas) {
        indicatorPaint.color = indicatorColor
        canvas.drawRoundRect(
            indicatorBounds,
            indicatorBounds.width() * 0.4f,
            indicatorBounds.width() * 0.4f,
            indicatorPaint
        )
    }

}
