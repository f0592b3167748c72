package com.zentenix.notchscreenview.activity

import helpers.PrefsHelper

/**
 * Loads the stored expanded notch border color.
 */
class NotchBorderColorLoader(private val activity: QuickSettingsActivity) {
    /**
     * Falls back to "#FFFF00FF" when no border color is stored.
     */
    suspend fun run(): String = PrefsHelper.getString(activity, "notchExpandedBorderColorKey", "#FFFF00FF")
}
