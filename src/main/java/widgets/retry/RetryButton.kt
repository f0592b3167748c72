package widgets.retry

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * The retry action of a failed load. It is disabled while a retry is running, so a second tap
 * cannot start another one.
 */
class RetryButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    fun disable() {
        setRetryEnabled(false)
    }

    fun setRetryEnabled(enabled: Boolean) {
        isEnabled = enabled
        isClickable = enabled
        alpha = if (enabled) 1f else 0.5f
    }
}
