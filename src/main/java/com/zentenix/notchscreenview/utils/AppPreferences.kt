package com.zentenix.notchscreenview.utils

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson

/** The island and quick controls switches, stored where the island reads them. */
object AppPreferences {
    private const val TIME_PREFS = "time_pref_key"
    private const val QUICK_PREFS = "QuickSettingsPrefs"

    /** Set while a screen forces the island state; it wins over the stored setting. */
    @Volatile
    @JvmStatic
    var islandEnabledOverride: Boolean? = null

    private fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(TIME_PREFS, Context.MODE_PRIVATE)

    @JvmStatic
    fun isIslandEnabled(context: Context): Boolean = prefs(context).getBoolean("isIslandEnabled", false)

    @JvmStatic
    fun shouldHide(context: Context): Boolean = prefs(context).getBoolean("key_hide_in_lockscreen", false)

    @JvmStatic
    fun isUpdateAlwaysOnDisabled(context: Context): Boolean = prefs(context).getBoolean("key_disable_update_always_on", false)

    @JvmStatic
    fun isUvoEnabled(context: Context): Boolean = prefs(context).getBoolean("key_uvo_enabled", false)

    @JvmStatic
    fun isSmartHomeEnabled(context: Context): Boolean = prefs(context).getBoolean("key_smart_home_enabled", false)

    @JvmStatic
    fun isQuickControlsEnabled(context: Context): Boolean = prefs(context).getBoolean("key_show_control_panel", false)

    @JvmStatic
    fun isActivateWithSpeakerEnabled(context: Context): Boolean = prefs(context).getBoolean("key_activate_with_speaker", false)

    @JvmStatic
    fun getSpeakerValue(context: Context): Int = prefs(context).getInt("key_speaker_value", 0)

    /** Stores the chosen quick settings, in order, as the JSON list the panel reads back. */
    @JvmStatic
    fun setQuickSettingsList(context: Context, list: List<Any>) {
        context.applicationContext.getSharedPreferences(QUICK_PREFS, Context.MODE_PRIVATE)
            .edit().putString("quick_setting_list", Gson().toJson(list)).apply()
    }
}
