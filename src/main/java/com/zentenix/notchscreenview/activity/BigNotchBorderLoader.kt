package com.zentenix.notchscreenview.activity

import com.zentenix.notchscreenview.utils.AppSettings

/**
 * Loads whether the big notch border is enabled.
 */
class BigNotchBorderLoader(private val activity: QuickSettingsActivity) {
    /**
     * The border stays disabled until the preference is stored as true.
     */
    suspend fun run(): Boolean = AppSettings.getBoolean(activity, "isBigNotchBorderEnabled", false)
}
