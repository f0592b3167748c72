// Stand-in for the older version's banner ad loader: this build shows no ads.
package ads

import android.app.Activity
import android.widget.FrameLayout
import android.widget.RelativeLayout

object BannerHelper {
    /** Loads nothing; the containers stay as they are. */
    @JvmStatic
    fun loadBanner(activity: Activity, container: RelativeLayout?, frame: FrameLayout?) {
    }
}
