// Stand-in for the older version's ad-network banner loader: this build shows no ads.
package com.zentenix.notchscreenview.helpers

import android.app.Activity
import android.widget.FrameLayout
import android.widget.RelativeLayout

object BannerAdLoader {
    /** Loads nothing; the containers stay as they are. */
    @JvmStatic
    fun loadBanner(activity: Activity, frame: FrameLayout?, container: RelativeLayout?) {
    }
}
