package com.zentenix.notchscreenview.utils

import android.content.Context
import android.content.SharedPreferences
import app.notch.DeviceIdentity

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

        /** A membership the server has verified for this device. */
        @JvmStatic
        fun isPremium(context: Context): Boolean = DeviceIdentity.isMembershipActive(context)

        /** A trial is a membership the server grants, so it is read from the same verified state. */
        @JvmStatic
        fun isTrialActive(context: Context): Boolean = DeviceIdentity.isMembershipActive(context)

        /** The lifetime flag or product of the online membership record (as MembershipPromptController reads it). */
        @JvmStatic
        fun isLifetimeAccess(context: Context): Boolean {
            val membership = context.applicationContext.getSharedPreferences("cook_online_membership", Context.MODE_PRIVATE)
            return membership.getBoolean("lifetime", false) || "lifetime" == membership.getString("product_id", "")
        }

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
