package com.zentenix.notchscreenview.activity

import helpers.PrefsHelper

/**
 * Loads whether the big notch border is enabled.
 */
class BigNotchBorderLoader(private val activity: QuickSettingsActivity) {
    /**
     * The border stays disabled until the preference is stored as true.
     */
    suspend fun run(): Boolean = PrefsHelper.getBoolean(activity, "isBigNotchBorderEnabled", false)
}
