/*
 * Reads the notch style as an integer from settings, with 1 passed as the default.
 */
package com.zentenix.notchscreenview.activity

import com.zentenix.notchscreenview.utils.AppSettings

/**
 * Loads the stored notch style.
 */
class NotchStyleLoader(private val activity: QuickSettingsActivity) {
    suspend fun run(): Int = AppSettings.getInt(activity, "keyNotchStyle", 1)
}
