package util

import android.content.Context
import android.content.SharedPreferences

/**
 * Per-app flags of the app-blocking screens, in "mySmartPreference" where the island reads them:
 * the package name itself holds "notifications allowed" (missing = allowed), "music_" + package
 * holds "music island blocked" (missing = not blocked).
 */
object BlockedAppsStore {
    private const val PREFS = "mySmartPreference"
    private const val MUSIC_PREFIX = "music_"

    private fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    @JvmStatic
    fun getBoolean(context: Context, key: String, defaultValue: Boolean): Boolean =
        prefs(context).getBoolean(key, defaultValue)

    @JvmStatic
    fun putBoolean(context: Context, key: String, value: Boolean) {
        prefs(context).edit().putBoolean(key, value).apply()
    }

    /** Whether [packageName] is blocked for the screen of [mode] ("notification" or "music"). */
    @JvmStatic
    fun isBlocked(context: Context, mode: String, packageName: String): Boolean =
        if (mode == "music") getBoolean(context, MUSIC_PREFIX + packageName, false)
        else !getBoolean(context, packageName, true)

    @JvmStatic
    fun setBlocked(context: Context, mode: String, packageName: String, blocked: Boolean) {
        if (mode == "music") putBoolean(context, MUSIC_PREFIX + packageName, blocked)
        else putBoolean(context, packageName, !blocked)
    }
}
