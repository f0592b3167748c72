package settings

import android.view.View
import com.zentenix.notchscreenview.service.MyAccesibilityService

/** The quick controls screen's permission notice: shown while the accessibility service that draws the island is off. */
object PermissionPolicy {
    @JvmStatic
    fun apply(view: View?) {
        view?.visibility = if (MyAccesibilityService.isRunning()) View.GONE else View.VISIBLE
    }
}
