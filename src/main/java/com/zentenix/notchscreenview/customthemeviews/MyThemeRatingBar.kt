/*
 * A rating bar that tints its star layers by theme. Unfilled stars become white_50 in dark mode or
 * black_50 in light mode, and filled and partly filled stars are always orange. The dark flag
 * comes from MyAppIsland.onStartedEvent(), with SharedPrefer.isCurrentThemeDark as fallback.
 * Tinting runs at construction, on attach and on each change of key_current_theme_mode while
 * attached. It is skipped in the layout editor (isInEditMode), where the preference listener is
 * never registered either.
 */
package com.zentenix.notchscreenview.customthemeviews

import android.content.Context
import android.content.SharedPreferences
import android.graphics.PorterDuff
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.widget.RatingBar

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.zentenix.notchscreenview.utils.SharedPrefer

class MyThemeRatingBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.ratingBarStyleSmall
) : RatingBar(context, attrs, defStyleAttr) {

    @ColorRes private var lightSecondaryTint: Int = 0
    @ColorRes private var darkSecondaryTint: Int = 0

    init {
        initAttrs(attrs)
        if (!isInEditMode) {
            applyTheme()
        }
    }

    private fun initAttrs(attrs: AttributeSet?) {
        attrs?.let {
            try {
                // Any failure while reading the attributes is swallowed and leaves both fields at
                // 0.
                val ta = context.obtainStyledAttributes(it, R.styleable.MyThemeRatingBar)
                lightSecondaryTint = ta.getResourceId(R.styleable.MyThemeRatingBar_lightSecondaryProgressTint, 0)
                darkSecondaryTint  = ta.getResourceId(R.styleable.MyThemeRatingBar_darkSecondaryProgressTint, 0)
                ta.recycle()
            } catch (e: Exception) {
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isInEditMode) {
            SharedPrefer.getPreferences(context)
                ?.registerOnSharedPreferenceChangeListener(prefListener)
            applyTheme()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!isInEditMode) {
            SharedPrefer.getPreferences(context)
                ?.unregisterOnSharedPreferenceChangeListener(prefListener)
        }
    }

    private val prefListener =
        SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            if (key == "key_current_theme_mode") {
                applyTheme()
            }
        }

    private fun applyTheme() {
        val isDark = MyAppIsland.onStartedEvent()
            ?: SharedPrefer.isCurrentThemeDark(context)

        if (isDark) {
            // The unfilled colour is set before the filled one, but the two touch separate layers:
            // background on one side, progress and secondaryProgress on the other.
            setRatingBarUnfilledColor(this, ContextCompat.getColor(context, R.color.white_50))
        }else{
            setRatingBarUnfilledColor(this, ContextCompat.getColor(context, R.color.black_50))
        }
        setRatingBarFilledColor(this, ContextCompat.getColor(context, R.color.orange))
    }


    fun setRatingBarFilledColor(ratingBar: RatingBar, @ColorInt color: Int) {

        try {
            // mutate() gives this bar its own drawable state, so tinting it does not change other
            // bars that share the same progress drawable resource.
            val progressDrawable = ratingBar.progressDrawable.mutate()

            // Only a LayerDrawable carries the per-layer ids; any other progress drawable is left
            // untouched, and any exception here is ignored.
            if (progressDrawable is LayerDrawable) {
                for (id in listOf(android.R.id.progress, android.R.id.secondaryProgress)) {
                    val drawable = progressDrawable.findDrawableByLayerId(id)
                    drawable?.let {
                        it.mutate()
                        it.setTint(color)
                        // SRC_IN paints every opaque pixel of the star shape in the tint colour,
                        // and alpha 255 undoes any transparency set earlier on the layer.
                        it.setTintMode(PorterDuff.Mode.SRC_IN)
                        it.setAlpha(255)
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    fun setRatingBarUnfilledColor(ratingBar: RatingBar, @ColorInt color: Int) {
        try {
            val progressDrawable = ratingBar.progressDrawable.mutate()

            if (progressDrawable is LayerDrawable) {
                // Find and tint the background (unfilled stars)
                val background = progressDrawable.findDrawableByLayerId(android.R.id.background)
                background?.let {
                    it.mutate()
                    it.setTint(color)
                    it.setTintMode(PorterDuff.Mode.SRC_IN)
                    it.setAlpha(255)
                }
            }
        } catch (e: Exception) {
        }
    }
}
