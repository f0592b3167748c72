/*
 * Runnable that reloads AppSettings for the activity and then updates its home-edition banner,
 * skipping both when the activity is null or finishing.
 */
package com.zentenix.notchscreenview.activity

import com.zentenix.notchscreenview.utils.AppSettings

class CookMembershipRefreshUiRunnable(
    private val activity: MainActivity?,
) : Runnable {
    override fun run() {
        val currentActivity = activity ?: return
        if (currentActivity.isFinishing) return
        AppSettings.refresh(currentActivity)
        currentActivity.updateHomeEditionBanner()
    }
}
