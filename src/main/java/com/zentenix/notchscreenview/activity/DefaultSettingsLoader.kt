package com.zentenix.notchscreenview.activity

import managers.DefaultSettings

/**
 * Applies the default settings for the activity.
 */
class DefaultSettingsLoader(private val activity: QuickSettingsActivity) {
    /**
     * The return type follows DefaultSettings.applyDefaults, because this is an expression body.
     */
    suspend fun run() = DefaultSettings.applyDefaults(activity)
}
