package utilities

import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/** Edge-to-edge helpers of the older version's screens. */
object EdgeHelper {
    /**
     * Adds the display cutout's top inset to the view's top margin (the screens pad their root by
     * the system bars only). The margin set in the layout is kept as the base.
     */
    @JvmStatic
    fun applyTopMargin(view: View?) {
        view ?: return
        val params = view.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        val base = params.topMargin
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val cutout = insets.getInsets(WindowInsetsCompat.Type.displayCutout()).top
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top
            (v.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                it.topMargin = base + maxOf(0, cutout - bars)
                v.layoutParams = it
            }
            insets
        }
    }
}
