// Stand-in for the older version's interstitial/grouped ad loader: this build shows no ads.
package ads

import android.app.Activity
import android.view.ViewGroup

object InterstitialAdHelper {
    /** Loads nothing; the containers stay as they are. */
    @JvmStatic
    fun loadAd(activity: Activity, container: ViewGroup?, secondContainer: ViewGroup?) {
    }
}
