/*
 * Handles the outcomes of a permission request: a denial runs the private setup, and a success
 * checks the grant again before reporting the result. Request and skip events do nothing.
 */
package com.zentenix.notchscreenview.activity

import helpers.PermissionListener
import helpers.PermissionUtils

/**
 * Reacts to the outcome of a permission request.
 */
class PermissionCallback(private val activity: QuickSettingsActivity) : PermissionListener {
    override fun onRequested() {}

    override fun onDenied() = QuickSettingsActivity.runPrivateSetup(activity)

    override fun onSkipped() {}

    override fun onSuccess() {
        if (PermissionUtils.isGranted(activity)) {
            QuickSettingsActivity.onPermissionResult(activity)
        }
    }
}
