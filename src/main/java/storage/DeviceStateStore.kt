package storage

import android.content.Context

/** The charging-popup switch of the island ("key_charging_connect_popup" in "time_pref_key", on unless turned off). */
class DeviceStateStore(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)

    fun getStoredState(): Boolean = prefs.getBoolean("key_charging_connect_popup", true)
}
