package com.zentenix.notchscreenview.activity

import common.PermissionCallback

/** Opens the contact picker once contacts may be read; a lasting refusal points to the app's settings. */
class ContactPermissionCallback(private val activity: QuickSettingsActivity) : PermissionCallback {
    override fun onSuccess() {
        activity.pickContact()
    }

    override fun onPermanentlyDenied() {
        QuickSettingsActivity.onShowPermissionDenied(activity)
    }
}
