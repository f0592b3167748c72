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

        // Border animation: the file and keys the island's border reads ("time_pref_key").
        private const val BORDER_PREFS = "time_pref_key"
        private const val KEY_BORDER_ENABLED = "key_flashy_border_enabled"
        private const val KEY_BORDER_STYLE = "border_animation_style"
        private const val KEY_BORDER_SPEED = "border_animation_speed"
        private const val KEY_BORDER_WIDTH = "border_animation_width"
        private const val KEY_BORDER_MULTI_COLOR = "border_animation_multi_color"
        private const val KEY_BORDER_SINGLE_COLOR = "border_animation_single_color"

        private fun borderPrefs(context: Context): SharedPreferences =
            context.applicationContext.getSharedPreferences(BORDER_PREFS, Context.MODE_PRIVATE)

        @JvmStatic
        fun isBorderAnimationEnabled(context: Context): Boolean = borderPrefs(context).getBoolean(KEY_BORDER_ENABLED, false)

        @JvmStatic
        fun setBorderAnimationEnabled(context: Context, enabled: Boolean) {
            borderPrefs(context).edit().putBoolean(KEY_BORDER_ENABLED, enabled).apply()
        }

        /** 1 = gradient (several colours), 2 = solid. */
        @JvmStatic
        fun getBorderStyle(context: Context): Int = borderPrefs(context).getInt(KEY_BORDER_STYLE, 1)

        @JvmStatic
        fun setBorderStyle(context: Context, style: Int) {
            borderPrefs(context).edit().putInt(KEY_BORDER_STYLE, style).apply()
        }

        /** 1 to 5. */
        @JvmStatic
        fun getBorderSpeed(context: Context): Int = borderPrefs(context).getInt(KEY_BORDER_SPEED, 4).coerceIn(1, 5)

        @JvmStatic
        fun setBorderSpeed(context: Context, speed: Int) {
            borderPrefs(context).edit().putInt(KEY_BORDER_SPEED, speed).apply()
        }

        /** Percent, 0 to 100. */
        @JvmStatic
        fun getBorderWidth(context: Context): Int = borderPrefs(context).getInt(KEY_BORDER_WIDTH, 10).coerceIn(0, 100)

        @JvmStatic
        fun setBorderWidth(context: Context, width: Int) {
            borderPrefs(context).edit().putInt(KEY_BORDER_WIDTH, width).apply()
        }

        /** The gradient colours, "#RRGGBB;#RRGGBB;...". */
        @JvmStatic
        fun getBorderGradientColors(context: Context): String =
            borderPrefs(context).getString(KEY_BORDER_MULTI_COLOR, null) ?: "#4285F4;#EA4335;#FBBC04;#34A853;#4285F4"

        @JvmStatic
        fun setBorderGradientColors(context: Context, colors: String) {
            borderPrefs(context).edit().putString(KEY_BORDER_MULTI_COLOR, colors).apply()
        }

        /** The solid style's two colours (start and the one the user picks). */
        @JvmStatic
        fun getBorderSolidColors(context: Context): String =
            borderPrefs(context).getString(KEY_BORDER_SINGLE_COLOR, null) ?: "#00000000;#FFFFFF00"

        @JvmStatic
        fun setBorderSolidColors(context: Context, colors: String) {
            borderPrefs(context).edit().putString(KEY_BORDER_SINGLE_COLOR, colors).apply()
        }
    }
}
