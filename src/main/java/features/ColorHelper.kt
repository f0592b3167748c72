package features

import androidx.core.graphics.ColorUtils

/** Colours of the stand-by previews, derived from the text colour that contrasts with the notch. */
object ColorHelper {
    /** The card behind a preview's widgets: the text colour at about 10% opacity. */
    @JvmStatic
    fun getCardColor(tintColor: Int): Int = ColorUtils.setAlphaComponent(tintColor, 25)
}
