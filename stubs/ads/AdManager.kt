// Stand-in for the older version's ad network SDK: it loads and shows no ads.
package ads

import android.app.Activity

object AdManager {
    /** No ad is ever loaded, so none is ready. */
    @JvmStatic
    fun isAdReady(): Boolean = false

    /** Loads nothing: this build shows no ads. */
    @JvmStatic
    fun loadAds(activity: Activity) {
    }
}
