/*
 * Computes a weighted brightness of a color and returns a pair of main and title colors. Bright
 * input gets accent and black tints; any other input gets white tints.
 */
package com.zentenix.notchscreenview.activity

import android.graphics.Color
import androidx.core.graphics.ColorUtils
import app.notch.ListSettings

/**
 * Picks the main and title colors depending on how bright the given color is.
 */
class ContrastColorsLoader(
    private val color: Int,
    private val palette: ListSettings
) {
    suspend fun run(): Pair<Int, Int> {
        // The weighted sum runs from 0 to 255; pure yellow (255, 255, 0) gives about 226, which is
        // above 180, so it counts as bright.
        val luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color))
        val isBright = luminance > 180
        val mainColor = if (isBright) {
            ColorUtils.setAlphaComponent(palette.accentColor, 190)
        } else {
            ColorUtils.setAlphaComponent(Color.WHITE, 160)
        }

        val titleColor = if (isBright) {
            ColorUtils.setAlphaComponent(Color.BLACK, 70)
        } else {
            ColorUtils.setAlphaComponent(Color.WHITE, 110)
        }

        return Pair(mainColor, titleColor)
    }
}
