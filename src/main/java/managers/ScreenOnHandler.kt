package managers

import android.content.Context
import android.os.BatteryManager

/** Screen-on without the island service: the charging state is read again, as an unplug may have passed unseen. */
object ScreenOnHandler {
    @JvmStatic
    fun handleScreenOn(context: Context) {
        val battery = context.getSystemService(Context.BATTERY_SERVICE) as? BatteryManager ?: return
        ChargingStateManager.setCharging(battery.isCharging)
    }
}
