package helpers

import com.zentenix.notchscreenview.service.MyAccesibilityService

/** The running island's border animations (both small windows), restarted so a new setting shows at once. */
object OverlayManager {
    @JvmStatic
    fun refresh() {
        MyAccesibilityService.primaryBorderAnimation()?.let {
            it.stopAnimation()
            it.startAnimation()
        }
        MyAccesibilityService.secondaryBorderAnimation()?.let {
            it.stopAnimation()
            it.startAnimation()
        }
    }
}
