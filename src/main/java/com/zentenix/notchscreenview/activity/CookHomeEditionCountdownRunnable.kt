package com.zentenix.notchscreenview.activity

import cook.ios27.CookHomeOfferBar

/**
 * Ticks once per second, refreshing the edition status and offer bar before re-posting itself.
 */
class CookHomeEditionCountdownRunnable(
    private val activity: MainActivity?,
) : Runnable {
    override fun run() {
        val currentActivity = activity ?: return
        currentActivity.cookUpdateHomeEditionStatus()
        CookHomeOfferBar.update(currentActivity)
        // Reschedules itself every second while both the handler and the runnable are set
        val handler = currentActivity.handler ?: return
        // Posts the runnable stored on the activity, not this, so nulling that field ends the
        // loop.
        val countdownRunnable = currentActivity.cookHomeEditionCountdownRunnable ?: return
        handler.postDelayed(countdownRunnable, 1_000L)
    }
}
