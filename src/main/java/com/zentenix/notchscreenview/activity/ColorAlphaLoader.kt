package com.zentenix.notchscreenview.activity

import androidx.core.graphics.ColorUtils
import app.notch.ListSettings

/**
 * Returns the palette's dominant color with a low alpha.
 */
class ColorAlphaLoader(private val palette: ListSettings) {
    /**
     * Alpha 25 of 255 leaves the color about 10% opaque.
     */
    suspend fun run(): Int = ColorUtils.setAlphaComponent(palette.accentColor, 25)
}
