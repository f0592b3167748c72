/*
 * Runnable that forwards each run to the activity's reward-confirm-button method.
 */
package com.zentenix.notchscreenview.activity

class CookRewardConfirmDelayRunnable(private val activity: MainActivity) : Runnable {
    override fun run() {
        activity.cookShowWechatRewardConfirmButton()
    }
}
