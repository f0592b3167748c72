package util

import android.view.View

/** Shared styling of the older version's screens. */
object ViewHelper {
    /** The back arrow points the other way in right-to-left layouts. */
    @JvmStatic
    fun setup(backButton: View?) {
        backButton ?: return
        backButton.scaleX = if (backButton.layoutDirection == View.LAYOUT_DIRECTION_RTL) -1f else 1f
    }
}
