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

        // Border animation: the file ("time_pref_key") and keys the island's border reads.
        private const val TIME_PREFS = "time_pref_key"
        private const val KEY_BORDER_ENABLED = "key_flashy_border_enabled"
        private const val KEY_BORDER_STYLE = "border_animation_style"
        private const val KEY_BORDER_SPEED = "border_animation_speed"
        private const val KEY_BORDER_WIDTH = "border_animation_width"
        private const val KEY_BORDER_MULTI_COLOR = "border_animation_multi_color"
        private const val KEY_BORDER_SINGLE_COLOR = "border_animation_single_color"

        private fun timePrefs(context: Context): SharedPreferences =
            context.applicationContext.getSharedPreferences(TIME_PREFS, Context.MODE_PRIVATE)

        @JvmStatic
        fun isBorderAnimationEnabled(context: Context): Boolean = timePrefs(context).getBoolean(KEY_BORDER_ENABLED, false)

        @JvmStatic
        fun setBorderAnimationEnabled(context: Context, enabled: Boolean) {
            timePrefs(context).edit().putBoolean(KEY_BORDER_ENABLED, enabled).apply()
        }

        /** 1 = gradient (several colours), 2 = solid. */
        @JvmStatic
        fun getBorderStyle(context: Context): Int = timePrefs(context).getInt(KEY_BORDER_STYLE, 1)

        @JvmStatic
        fun setBorderStyle(context: Context, style: Int) {
            timePrefs(context).edit().putInt(KEY_BORDER_STYLE, style).apply()
        }

        /** 1 to 5. */
        @JvmStatic
        fun getBorderSpeed(context: Context): Int = timePrefs(context).getInt(KEY_BORDER_SPEED, 4).coerceIn(1, 5)

        @JvmStatic
        fun setBorderSpeed(context: Context, speed: Int) {
            timePrefs(context).edit().putInt(KEY_BORDER_SPEED, speed).apply()
        }

        /** Percent, 0 to 100. */
        @JvmStatic
        fun getBorderWidth(context: Context): Int = timePrefs(context).getInt(KEY_BORDER_WIDTH, 10).coerceIn(0, 100)

        @JvmStatic
        fun setBorderWidth(context: Context, width: Int) {
            timePrefs(context).edit().putInt(KEY_BORDER_WIDTH, width).apply()
        }

        /** The gradient colours, "#RRGGBB;#RRGGBB;...". */
        @JvmStatic
        fun getBorderGradientColors(context: Context): String =
            timePrefs(context).getString(KEY_BORDER_MULTI_COLOR, null) ?: "#4285F4;#EA4335;#FBBC04;#34A853;#4285F4"

        @JvmStatic
        fun setBorderGradientColors(context: Context, colors: String) {
            timePrefs(context).edit().putString(KEY_BORDER_MULTI_COLOR, colors).apply()
        }

        /** The solid style's two colours (start and the one the user picks). */
        @JvmStatic
        fun getBorderSolidColors(context: Context): String =
            timePrefs(context).getString(KEY_BORDER_SINGLE_COLOR, null) ?: "#00000000;#FFFFFF00"

        @JvmStatic
        fun setBorderSolidColors(context: Context, colors: String) {
            timePrefs(context).edit().putString(KEY_BORDER_SINGLE_COLOR, colors).apply()
        }

        // Small (island) charging animation: the switch and the chosen model id (1 to 10), in the
        // file and keys the island reads ("time_pref_key").
        private const val KEY_SMALL_CHARGING = "key_small_charging_connect_popup"
        private const val KEY_SMALL_CHARGING_MODEL = "key_charging_connect_popup_notch_number"
        private const val RESTORE_PREFIX = "cook_restore_"

        @JvmStatic
        fun isSmallChargingEnabled(context: Context): Boolean = timePrefs(context).getBoolean(KEY_SMALL_CHARGING, false)

        @JvmStatic
        fun setSmallChargingEnabled(context: Context, enabled: Boolean) {
            timePrefs(context).edit().putBoolean(KEY_SMALL_CHARGING, enabled).apply()
        }

        /** The charging animations are on when the charging popup ([connectPopupOn]) or the small one is. */
        @JvmStatic
        fun isChargingEnabled(context: Context, connectPopupOn: Boolean): Boolean =
            connectPopupOn || isSmallChargingEnabled(context)

        @JvmStatic
        fun getSmallChargingAnimation(context: Context): Int {
            val stored = timePrefs(context).getInt(KEY_SMALL_CHARGING_MODEL, 2)
            // Asset numbers 22 to 31 stand for models 1 to 10.
            val id = if (stored in 22..31) stored - 21 else stored
            return if (id in 1..10) id else 1
        }

        @JvmStatic
        fun setSmallChargingAnimation(context: Context, modelId: Int) {
            timePrefs(context).edit().putInt(KEY_SMALL_CHARGING_MODEL, modelId).apply()
        }

        /**
         * Remembers that the user turned on the paid switch [key] without a membership, so it can be
         * restored once paid ("cook_restore_" + key); false forgets it.
         */
        @JvmStatic
        fun cookRememberPremiumSwitch(context: Context, key: String, remember: Boolean) {
            val editor = timePrefs(context).edit()
            if (remember) editor.putBoolean(RESTORE_PREFIX + key, true) else editor.remove(RESTORE_PREFIX + key)
            editor.apply()
        }

        /**
         * For the small charging switch: whether it was remembered before paying (so turning it on
         * now follows with the membership dialog), and whether the membership is lifetime.
         */
        @JvmStatic
        fun getVipPromptState(context: Context): Pair<Boolean, Boolean> =
            Pair(timePrefs(context).getBoolean(RESTORE_PREFIX + KEY_SMALL_CHARGING, false), isLifetimeAccess(context))

        private const val KEY_DOUBLE_POPUP_WARNING = "double_popup_warning_shown"

        /** Whether the one-time warning of the hide-popups screen was confirmed. */
        @JvmStatic
        fun isDoublePopupWarningShown(context: Context): Boolean = prefs(context).getBoolean(KEY_DOUBLE_POPUP_WARNING, false)

        @JvmStatic
        fun setDoublePopupWarningShown(context: Context, shown: Boolean) {
            prefs(context).edit().putBoolean(KEY_DOUBLE_POPUP_WARNING, shown).apply()
        }

        // Quick controls switches, in the files the island reads them from.

        @JvmStatic
        fun getString(context: Context, key: String, default: String): String = prefs(context).getString(key, default) ?: default

        @JvmStatic
        fun getInt(context: Context, key: String, default: Int): Int = prefs(context).getInt(key, default)

        @JvmStatic
        fun getBoolean(context: Context, key: String, default: Boolean): Boolean = prefs(context).getBoolean(key, default)

        private fun setTimeFlag(context: Context, key: String, value: Boolean) {
            timePrefs(context).edit().putBoolean(key, value).apply()
        }

        @JvmStatic
        fun isQuickSettingEnabled(context: Context): Boolean = timePrefs(context).getBoolean("key_show_control_panel", false)

        @JvmStatic
        fun setQuickSettingEnabled(context: Context, enabled: Boolean) = setTimeFlag(context, "key_show_control_panel", enabled)

        @JvmStatic
        fun isLockScreenEnabled(context: Context): Boolean = timePrefs(context).getBoolean("key_controlpanel_in_lock_screen", false)

        @JvmStatic
        fun setLockScreenEnabled(context: Context, enabled: Boolean) = setTimeFlag(context, "key_controlpanel_in_lock_screen", enabled)

        @JvmStatic
        fun isStandbyEnabled(context: Context): Boolean = timePrefs(context).getBoolean("enable_stand_by_mode", false)

        @JvmStatic
        fun setStandbyEnabled(context: Context, enabled: Boolean) = setTimeFlag(context, "enable_stand_by_mode", enabled)

        /** 0 digital, 1 analog. */
        @JvmStatic
        fun getStandByStyle(context: Context): Int = timePrefs(context).getInt("enable_stand_by_mode_number", 0)

        @JvmStatic
        fun setStandByStyle(context: Context, style: Int) {
            timePrefs(context).edit().putInt("enable_stand_by_mode_number", style).apply()
        }

        /** Stand-by shows on the island, so it needs the island switched on. */
        @JvmStatic
        fun isStandbyAvailable(context: Context): Boolean = isNotchEnabled(context)

        /** Switches stand-by off once the island it shows on is off. */
        @JvmStatic
        fun updateStandby(context: Context) {
            if (isStandbyEnabled(context) && !isStandbyAvailable(context)) {
                setStandbyEnabled(context, false)
            }
        }

        @JvmStatic
        fun isStepCountEnabled(context: Context): Boolean = timePrefs(context).getBoolean("key_show_stepsCount", false)

        @JvmStatic
        fun setStepCountEnabled(context: Context, enabled: Boolean) = setTimeFlag(context, "key_show_stepsCount", enabled)

        @JvmStatic
        fun isWeatherEnabled(context: Context): Boolean = timePrefs(context).getBoolean("key_weather_in_notch", false)

        @JvmStatic
        fun setWeatherEnabled(context: Context, enabled: Boolean) = setTimeFlag(context, "key_weather_in_notch", enabled)

        @JvmStatic
        fun isNotchEnabled(context: Context): Boolean = prefs(context).getBoolean("isIslandEnabled", false)

        @JvmStatic
        fun setNotchEnabled(context: Context, enabled: Boolean) {
            prefs(context).edit().putBoolean("isIslandEnabled", enabled).apply()
        }

        @JvmStatic
        fun isNotificationEnabled(context: Context): Boolean = timePrefs(context).getBoolean("key_notification_enable", false)

        @JvmStatic
        fun setNotificationEnabled(context: Context, enabled: Boolean) = setTimeFlag(context, "key_notification_enable", enabled)

        @JvmStatic
        fun isCallSummaryEnabled(context: Context): Boolean = timePrefs(context).getBoolean("key_call_summary_enable", false)

        @JvmStatic
        fun setCallSummaryEnabled(context: Context, enabled: Boolean) = setTimeFlag(context, "key_call_summary_enable", enabled)

        @JvmStatic
        fun saveAutoStartEnabled(context: Context, enabled: Boolean) = setTimeFlag(context, "key_auto_start_enable", enabled)
    }
}
