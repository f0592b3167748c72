/*
 * ContentObserver whose callbacks arrive on the supplied Handler and report content changes to the
 * activity's legacy reward-screenshot handler. Both onChange overloads call that handler, and the
 * uri is ignored.
 */
package com.zentenix.notchscreenview.activity

import android.database.ContentObserver
import android.net.Uri
import android.os.Handler

class CookRewardScreenshotObserver(
    private val activity: MainActivity,
    handler: Handler,
) : ContentObserver(handler) {
    override fun onChange(selfChange: Boolean) {
        super.onChange(selfChange)
        activity.cookOnLegacyRewardScreenshotChanged()
    }

    override fun onChange(selfChange: Boolean, uri: Uri?) {
        super.onChange(selfChange, uri)
        activity.cookOnLegacyRewardScreenshotChanged()
    }
}
