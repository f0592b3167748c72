/*
 * Reads the stored notch color string, passing "#000000" as the default to the settings lookup.
 */
package com.zentenix.notchscreenview.activity

import com.zentenix.notchscreenview.utils.AppSettings

/**
 * Loads the stored notch color.
 */
class NotchColorLoader(private val activity: QuickSettingsActivity) {
    suspend fun run(): String = AppSettings.getString(activity, "NotchColor", "#000000")
}
