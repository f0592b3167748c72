/*
 * Returns AppSettings.isPremium for this activity, on the calling thread.
 */
package com.zentenix.notchscreenview.activity

import com.telrevia.cook.feature.home.MainActivity
import com.zentenix.notchscreenview.utils.AppSettings

internal fun MainActivity.checkPremium(): Boolean {
    return AppSettings.isPremium(this)
}
