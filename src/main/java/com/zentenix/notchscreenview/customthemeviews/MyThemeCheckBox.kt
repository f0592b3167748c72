/*
 * A checkbox whose button drawable switches between light and dark resources given in XML. The
 * dark flag comes from MyAppIsland.onStartedEvent(), falling back to
 * SharedPrefer.isCurrentThemeDark when that is null. It is applied at construction, again on each
 * attach, and whenever key_current_theme_mode changes while the view is attached. The attach and
 * detach callbacks register and unregister the same listener instance.
 */
package com.zentenix.notchscreenview.customthemeviews

import android.content.Context
import android.content.SharedPreferences
import android.util.AttributeSet

import androidx.annotation.DrawableRes
import androidx.appcompat.R as AppCompatR
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat

import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.zentenix.notchscreenview.utils.SharedPrefer

class MyThemeCheckBox @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = AppCompatR.attr.checkboxStyle
) : AppCompatCheckBox(context, attrs, defStyleAttr) {

    @DrawableRes private var lightButtonRes: Int = 0
    @DrawableRes private var darkButtonRes: Int = 0

    init {
        initAttrs(attrs)
        applyTheme()
    }

    private fun initAttrs(attrs: AttributeSet?) {
        if (attrs == null) return
        val ta = context.obtainStyledAttributes(attrs, R.styleable.MyThemeCheckBox)
        try {
            lightButtonRes = ta.getResourceId(R.styleable.MyThemeCheckBox_lightButtonCompat, 0)
            // A missing attribute reads as 0, which applyTheme treats as not set and skips.
            darkButtonRes  = ta.getResourceId(R.styleable.MyThemeCheckBox_darkButtonCompat, 0)
        } finally {
            ta.recycle()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        SharedPrefer.getPreferences(context)
            ?.registerOnSharedPreferenceChangeListener(prefListener)
        applyTheme()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        SharedPrefer.getPreferences(context)
            ?.unregisterOnSharedPreferenceChangeListener(prefListener)
    }

    /**
     * This property is initialised after the init block, so it is still unset during construction;
     * only the attach callback may register it.
     */
    private val prefListener =
        SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            if (key == "key_current_theme_mode") {
                applyTheme()
            }
        }

    private fun applyTheme() {
        val isDark = (MyAppIsland.onStartedEvent()
            ?: SharedPrefer.isCurrentThemeDark(context))

        val resId = if (isDark) darkButtonRes else lightButtonRes
        if (resId != 0) {
            buttonDrawable = ContextCompat.getDrawable(context, resId)
        }
    }
}
