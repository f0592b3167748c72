// Stand-in for the older version's native ad loaders: this build shows no ads.
package com.zentenix.notchscreenview.helpers

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout

object NativeAdHelper {
    /** Loads nothing; the containers stay as they are. */
    @JvmStatic
    fun loadFacebookAd(activity: Activity, container: RelativeLayout?, frame: FrameLayout?, placeholder: View?) {
    }

    /** Loads nothing; the containers stay as they are. */
    @JvmStatic
    fun loadAd(activity: Activity, container: RelativeLayout?, frame: FrameLayout?) {
    }
}
