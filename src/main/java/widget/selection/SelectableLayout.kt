package widget.selection

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * A layout that can be checked like a radio option. While selection is disabled it is dimmed and
 * ignores taps.
 */
class SelectableLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    fun setSelectionEnabled(enabled: Boolean) {
        isEnabled = enabled
        isClickable = enabled
        alpha = if (enabled) 1f else 0.5f
    }

    fun uncheck() {
        isSelected = false
    }
}
