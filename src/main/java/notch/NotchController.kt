package notch

import android.view.View
import app.notch.NotchUtils
import com.zentenix.notchscreenview.service.MyAccesibilityService

/** Shows or hides the island the accessibility service draws, at once, when its switch changes. */
object NotchController {

    @JvmStatic
    fun hide() {
        MyAccesibilityService.getNotchScroller()?.visibility = View.GONE
    }

    @JvmStatic
    fun show() {
        MyAccesibilityService.getNotchScroller()?.visibility = View.VISIBLE
    }

    /** Re-checks the island on screen against the current settings. */
    @JvmStatic
    fun refresh() {
        NotchUtils.refreshActiveIsland()
    }
}
