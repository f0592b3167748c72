/*
 * Builds a charging badge as a CardView that holds a shimmering fill bar underneath a row with a
 * bolt icon and a battery number. setCharging is the main entry: it stores the style, percent and
 * color, derives a lighter highlight, sets up the shimmer and backgrounds, then sizes the bolt and
 * the fill. Sizes depend on the view's width and height, which are 0 before layout, so the same
 * updates run again from onSizeChanged and from a doOnLayout callback. Style 1 shows "N%" with no
 * bolt, while any other style shows the bare number and a bolt sized from the height.
 */
package com.zentenix.notchscreenview.customviews

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.ColorUtils
import androidx.core.view.doOnLayout
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.dynamicViews.DynamicTextView
import com.facebook.shimmer.Shimmer
import com.facebook.shimmer.ShimmerFrameLayout
import kotlin.math.roundToInt

class CustomChargingContainerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : CardView(context, attrs, defStyle) {

    /**
     * Cached result of buildShimmer, reused until a forced rebuild or a change in widthRatio.
     */
    private var shimmer: Shimmer? = null
    /**
     * Tracks whether the shimmer is running so showShimmer and hideShimmer skip redundant start
     * and stop calls.
     */
    private var shimmerActive = false

    private var baseColor: Int? = null
    private var highlightColor: Int? = null
    /**
     * widthRatio used for the cached shimmer; a mismatch with widthRatio triggers a rebuild.
     */
    private var appliedWidthRatio = 0f

    // ---------- VIEWS ----------

    private val boltView = ImageView(context).apply {
        // Starts at 0x0; updateBoltSize sets the real size once the height is known.
        layoutParams = LinearLayout.LayoutParams(0, 0)
        setImageResource(R.drawable.ic_charging_bolt)
    }

    private val percentText = DynamicTextView(context, null).apply {
        layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        setTextColor(Color.BLACK)
        typeface = ResourcesCompat.getFont(context, R.font.google_sans_flex_bold)
        gravity = Gravity.CENTER
        includeFontPadding = true
        setDynamicHeight(true)
        xPercent = 1f
        textSizePercent = 0.6f
        spaceEndPercent = 0.05f
    }

    private val container = LinearLayout(context).apply {
        layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        gravity = Gravity.CENTER
        orientation = LinearLayout.HORIZONTAL
    }


    /**
     * The bar whose width shows the battery level; it is the first child of shimmerLayout, which
     * setCharging relies on when it colors getChildAt(0).
     */
    private var fillView: View? = null

    private val shimmerLayout = ShimmerFrameLayout(context).apply {
        layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        fillView = View(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            addView(this)
        }
    }


    private var chargingStyle = 1
    private var batteryPercent = 0
    private var widthRatio = 0.4f
    init {
        container.addView(boltView)
        container.addView(percentText)

        // shimmerLayout is added first, so the text row is drawn on top of the fill.
        addView(shimmerLayout)
        addView(container)
    }

    // ---------- SIZE ----------

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        hideShimmer()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Both sizes are recomputed here because before the first layout width and height are 0
        // and the earlier calls returned without effect.
        updateBoltSize(h)
        updateFillWidth()
    }

    // ---------- UPDATES ----------

    fun setBatterPercent(battery: Int) {
        batteryPercent = battery
        percentText.text =
            if (chargingStyle == 1) "$battery%" else "$battery"

        // Returns early while width is still 0; the doOnLayout callback in setCharging repeats
        // this call after layout.
        updateFillWidth(width)
        container.requestLayout()
    }

    private fun updateBoltSize(h: Int = height) {
        // A height of 0 means not yet laid out; onSizeChanged calls again with the real height.
        if (h == 0) return

        if (chargingStyle == 1) {
            boltView.visibility = GONE
        } else {
            // The bolt is 59% of the height, half as wide, with a margin of a fifth; for h = 100
            // that gives 30 wide, 59 tall and a 12 px right margin.
            val size = h * 0.59f
            val lp = boltView.layoutParams as LinearLayout.LayoutParams

            lp.width = (size / 2f).roundToInt()
            lp.height = size.roundToInt()
            lp.rightMargin = (size / 5f).roundToInt()

            boltView.layoutParams = lp
            boltView.visibility = VISIBLE
        }

        container.requestLayout()
    }

    private fun updateFillWidth(w: Int = width) {
        if (w == 0 || fillView == null) return

        val lp = fillView?.layoutParams ?: return
        // The fill spans that share of the card's width, e.g. w = 200 and 45 percent gives 90 px.
        lp.width = (w * (batteryPercent / 100f)).roundToInt()
        fillView?.layoutParams = lp
    }

    // ---------- SHIMMER ----------

    fun showShimmer(force: Boolean = false) {
        // force restarts the shimmer even when it is already marked active.
        if (!force && shimmerActive) return

        shimmerActive = true
        percentText.setDynamicHeight(true)
        shimmerLayout.startShimmer()
    }


    fun setCharging(style: Int ,batteryPercent: Int, color: Int?) {
        // Fields are set before setBatterPercent so the text format and fill width use the new
        // style and percent.
        this.chargingStyle = style
        this.batteryPercent = batteryPercent
        this.baseColor = color
        // Null when color is null, which makes buildShimmer return null.
        this.highlightColor = lightenColor(color, 0.28f)

        // build shimmer immediately
        color?.let {
            // Forced so the shimmer picks up the new base and highlight colors rather than reusing
            // the cached one.
            shimmerLayout.setShimmer(buildShimmer(force = true))
            // Alpha 127 of 255 makes the card background a roughly half transparent version of the
            // fill color.
            setCardBackgroundColor(ColorUtils.setAlphaComponent(it, 127))
            shimmerLayout.getChildAt(0)?.setBackgroundColor(it)
        }

        setBatterPercent(batteryPercent)
        updateBoltSize()
        updateFillWidth()
        showShimmer(true)

        // Re-apply sizes once the view has real dimensions
        doOnLayout {
            updateBoltSize(height)
            updateFillWidth()
            setBatterPercent(batteryPercent)
        }
    }

    fun hideShimmer() {
        // Also called from onDetachedFromWindow; it does nothing if the shimmer is not running.
        if (!shimmerActive) return

        shimmerActive = false
        percentText.setDynamicHeight(false)
        shimmerLayout.stopShimmer()
    }

    private fun buildShimmer(
        baseColor: Int? = this.baseColor,
        highlightColor: Int? = this.highlightColor,
        force: Boolean = false
    ): Shimmer? {

        // Either color missing means no shimmer can be built, and the cache is left unchanged.
        val base = baseColor ?: return null
        val highlight = highlightColor ?: return null

        if (force || appliedWidthRatio != widthRatio || shimmer == null) {
            shimmer = Shimmer.ColorHighlightBuilder()
                .setBaseColor(base)
                .setHighlightColor(highlight)
                .setHighlightAlpha(1f)
                .setWidthRatio(widthRatio)
                .setDropoff(0.7f)
                .setIntensity(0.5f)
                .setTilt(0f)
                .setDuration(1500)
                .setBaseAlpha(1f)
                .build()

            appliedWidthRatio = widthRatio
        }

        return shimmer
    }

    /**
     * Moves each channel toward 255 by factor; r = 100 with factor 0.28 becomes 100 + 43 = 143.
     * The result is built with Color.rgb, so it is fully opaque whatever the input alpha.
     */
    fun lightenColor(color: Int?, factor: Float): Int? {

        if (color == null) return null

        val r = Color.red(color)
        val g = Color.green(color)
        val b = Color.blue(color)

        return Color.rgb(
            r + ((255 - r) * factor).toInt(),
            g + ((255 - g) * factor).toInt(),
            b + ((255 - b) * factor).toInt()
        )
    }
}
