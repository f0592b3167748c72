package utilities

import android.content.Context
import android.os.PowerManager

/** Whether the app is exempt from battery optimization, as last learned. */
object ServiceAccessGate {
    @Volatile
    private var recorded: Boolean? = null

    /** The recorded answer when a request failed, else the system's. */
    @JvmStatic
    fun isIgnoringBattery(context: Context): Boolean {
        recorded?.let { return it }
        val power = context.getSystemService(Context.POWER_SERVICE) as? PowerManager ?: return false
        return power.isIgnoringBatteryOptimizations(context.packageName)
    }

    @JvmStatic
    fun setIgnoringBattery(value: Boolean) {
        recorded = value
    }
}
