package com.zentenix.notchscreenview.activity

import com.zentenix.notchscreenview.utils.AppSettings

/**
 * Loads the stored expanded notch border color.
 */
class NotchBorderColorLoader(private val activity: QuickSettingsActivity) {
    /**
     * Falls back to "#FFFF00FF" when no border color is stored.
     */
    suspend fun run(): String = AppSettings.getString(activity, "notchExpandedBorderColorKey", "#FFFF00FF")
}
