/*
 * For each quick setting, looks up its toggle state through AdManager in the calling coroutine,
 * then posts a UI-thread update that sets the matching toggle on the contacts model.
 */
package com.zentenix.notchscreenview.activity

import com.zentenix.notchscreenview.Models.QuickSetting
import managers.AdManager

/**
 * Reads the toggle state of each quick setting and applies it on the UI thread.
 */
class QuickSettingToggleSync(
    private val settings: List<QuickSetting>,
    private val activity: QuickSettingsActivity
) {
    companion object {
        /**
         * Settings without a type are left untouched, and a null state turns the toggle off just
         * as false does.
         */
        fun applyToggleState(setting: QuickSetting, activity: QuickSettingsActivity, isActive: Boolean?) {
            setting.getType()?.let { toggleType ->
                QuickSettingsActivity.getContactsModel(activity)?.setToggle(isActive == true, toggleType)
            }
        }
    }

    suspend fun run() {
        // Iterates over a copy, so later changes to the original list do not affect this loop.
        for (setting in settings.toList()) {
            val isActive = setting.getType()?.let { AdManager.getToggleState(activity, it) }
            activity.runOnUiThread { applyToggleState(setting, activity, isActive) }
        }
    }
}
