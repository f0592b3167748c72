/*
 * Waits until OverlayPolicy.awaitShown returns, then calls PermissionPolicy.update with the
 * activity and true.
 */
package com.zentenix.notchscreenview.activity

import notch.OverlayPolicy
import notch.PermissionPolicy

internal class ShowAfterWaitTask(
    private val activity: OtherNotchSettingsActivity,
) {

    suspend fun run() {
        OverlayPolicy.awaitShown()
        PermissionPolicy.update(activity, true)
    }
}
