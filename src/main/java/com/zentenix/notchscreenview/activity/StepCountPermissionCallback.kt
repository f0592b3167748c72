package com.zentenix.notchscreenview.activity

import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.utils.AppSettings
import common.PermissionCallback
import settings.StepCounterManager

/**
 * Turns step counting on once activity recognition is granted; a lasting refusal points to the
 * app's settings.
 */
class StepCountPermissionCallback(private val activity: QuickSettingsActivity) : PermissionCallback {
    override fun onSuccess() {
        AppSettings.setStepCountEnabled(activity, true)
        StepCounterManager.start()
        activity.closeImg.setImageResource(R.drawable.switch_on_new)
        activity.refreshStepCountUi()
    }

    override fun onPermanentlyDenied() {
        QuickSettingsActivity.onShowSecondPermissionDialog(activity)
    }
}
