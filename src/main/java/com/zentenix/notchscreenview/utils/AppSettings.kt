package com.zentenix.notchscreenview.utils

import android.content.Context
import android.content.SharedPreferences

/** Settings of the older version, kept in the "mySmartPreference" file. */
class AppSettings(private val context: Context) {

    fun openPreferences(name: String): SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    companion object {
        private const val PREFS = "mySmartPreference"
        private const val KEY_NOTIFICATION_WORK_CANCELLED = "notification_work_cancelled"
        private const val KEY_LAST_PUSH_TIMESTAMP = "last_push_timestamp"
        private const val KEY_ACTIVATED = "manual_key_activated"

        private fun prefs(context: Context): SharedPreferences =
            context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

        @JvmStatic
        fun isNotificationWorkCancelled(context: Context): Boolean =
            prefs(context).getBoolean(KEY_NOTIFICATION_WORK_CANCELLED, false)

        @JvmStatic
        fun setNotificationWorkCancelled(context: Context?, cancelled: Boolean) {
            context ?: return
            prefs(context).edit().putBoolean(KEY_NOTIFICATION_WORK_CANCELLED, cancelled).apply()
        }

        @JvmStatic
        fun getLastPushTimestamp(context: Context): Long = prefs(context).getLong(KEY_LAST_PUSH_TIMESTAMP, 0L)

        /** Whether the remote activation key list held this device's key at the last check. */
        @JvmStatic
        fun isKeyActivated(context: Context): Boolean = prefs(context).getBoolean(KEY_ACTIVATED, false)

        @JvmStatic
        fun setKeyActivated(context: Context, activated: Boolean) {
            prefs(context).edit().putBoolean(KEY_ACTIVATED, activated).apply()
        }
    }
}
