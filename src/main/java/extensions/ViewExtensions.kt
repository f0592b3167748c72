package extensions

import android.widget.ImageView
import com.zentenix.notchscreenview.R

/** Shows the on or off switch image. */
fun ImageView.setSwitchState(on: Boolean) {
    setImageResource(if (on) R.drawable.switch_on_new else R.drawable.switch_off_new)
}
