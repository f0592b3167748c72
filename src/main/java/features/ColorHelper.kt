package features

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.core.graphics.ColorUtils

/** Colours of the stand-by previews, derived from the text colour that contrasts with the notch. */
object ColorHelper {
    /** The card behind a preview's widgets: the text colour at about 10% opacity. */
    @JvmStatic
    fun getCardColor(tintColor: Int): Int = ColorUtils.setAlphaComponent(tintColor, 25)

    /**
     * A weather card's refresh icon: a tap hands this target to [onRetry], and the icon spins from
     * start() until stop() (the refresh's result).
     */
    class ColorTarget(private val view: View?, private val onRetry: (ColorTarget) -> Unit) {
        private var spinner: ObjectAnimator? = null

        init {
            view?.setOnClickListener { onRetry(this) }
        }

        fun start() {
            val icon = view ?: return
            if (spinner?.isRunning == true) return
            spinner = ObjectAnimator.ofFloat(icon, View.ROTATION, 0f, 360f).apply {
                duration = 1000
                repeatCount = ValueAnimator.INFINITE
                interpolator = LinearInterpolator()
                start()
            }
        }

        fun stop() {
            spinner?.cancel()
            spinner = null
            view?.rotation = 0f
        }
    }
}
