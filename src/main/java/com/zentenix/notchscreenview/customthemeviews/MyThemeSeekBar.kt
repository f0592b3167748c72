/*
 * An open seek bar that swaps its progress and thumb drawables between light and dark resources
 * supplied as XML attributes. The dark flag comes from MyAppIsland.onStartedEvent(), falling back
 * to SharedPrefer.isCurrentThemeDark when that is null. It is applied at construction, on attach
 * and on each change of key_current_theme_mode while attached. None of this runs in the layout
 * editor.
 */
package com.zentenix.notchscreenview.customthemeviews

import android.content.Context
import android.content.SharedPreferences
import android.util.AttributeSet

import androidx.annotation.DrawableRes
import androidx.appcompat.R as AppCompatR
import androidx.appcompat.widget.AppCompatSeekBar

import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.zentenix.notchscreenview.utils.SharedPrefer

open class MyThemeSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = AppCompatR.attr.seekBarStyle
) : AppCompatSeekBar(context, attrs, defStyleAttr) {

    @DrawableRes private var lightProgressRes: Int = 0
    @DrawableRes private var darkProgressRes: Int  = 0
    @DrawableRes private var lightThumbRes: Int    = 0
    @DrawableRes private var darkThumbRes: Int     = 0

    init {
        initAttrs(attrs)
        if (!isInEditMode) {
            applyTheme()
        }
    }

    private fun initAttrs(attrs: AttributeSet?) {
        if (attrs == null) return
        val ta = context.obtainStyledAttributes(attrs, R.styleable.MyThemeSeekBar)
        try {
            // An absent attribute reads as 0, the value applyTheme uses to mean not set.
            lightProgressRes = ta.getResourceId(R.styleable.MyThemeSeekBar_lightProgressDrawable, 0)
            darkProgressRes  = ta.getResourceId(R.styleable.MyThemeSeekBar_darkProgressDrawable, 0)
            lightThumbRes    = ta.getResourceId(R.styleable.MyThemeSeekBar_lightThumb, 0)
            darkThumbRes     = ta.getResourceId(R.styleable.MyThemeSeekBar_darkThumb, 0)
        } finally {
            ta.recycle()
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

    /**
     * Kept in a field so that the same instance is passed to both register and unregister.
     */
    private val prefListener =
        SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            if (key == "key_current_theme_mode") {
                applyTheme()
            }
        }

    private fun applyTheme() {
        val isDark: Boolean = MyAppIsland.onStartedEvent()
            ?: SharedPrefer.isCurrentThemeDark(context)

        // Each pair is replaced only when both its light and dark resources are set. A view that
        // names only one of them keeps its default drawable in both modes.
        if (lightProgressRes != 0 && darkProgressRes != 0) {
            val progressRes = if (isDark) darkProgressRes else lightProgressRes
            // Loading with context.theme resolves theme attributes referenced inside the drawable
            // XML.
            progressDrawable = resources.getDrawable(progressRes, context.theme)
        }

        if (lightThumbRes != 0 && darkThumbRes != 0) {
            val thumbRes = if (isDark) darkThumbRes else lightThumbRes
            thumb = resources.getDrawable(thumbRes, context.theme)
        }
    }
}
