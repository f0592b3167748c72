package utilities

import android.content.Context
import android.content.SharedPreferences
import com.zentenix.notchscreenview.Models.DefaultDisablePopupsModelClass

/**
 * What the hide-popups screen knows of each app, in "time_pref_key": its current notification
 * channels ("<package>_channels", JSON), its hide flag ("<package>_Hide") and the set of packages
 * last read ("disable_popups_packages").
 */
object ChannelStore {
    private const val PREFS = "time_pref_key"
    private const val KEY_PACKAGES = "disable_popups_packages"
    private const val CHANNELS_SUFFIX = "_channels"

    private fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    @JvmStatic
    fun getChannels(packageName: String, context: Context): DefaultDisablePopupsModelClass? {
        val json = prefs(context).getString(packageName + CHANNELS_SUFFIX, null) ?: return null
        return try {
            SettingsStore.getGson().fromJson(json, DefaultDisablePopupsModelClass::class.java)
        } catch (_: Exception) {
            null
        }
    }

    @JvmStatic
    fun saveChannels(context: Context, channels: DefaultDisablePopupsModelClass) {
        prefs(context).edit()
            .putString(channels.packageName + CHANNELS_SUFFIX, SettingsStore.getGson().toJson(channels))
            .apply()
    }

    @JvmStatic
    fun isFlagSet(context: Context, key: String): Boolean = prefs(context).getBoolean(key, false)

    @JvmStatic
    fun setFlag(context: Context, key: String, value: Boolean) {
        prefs(context).edit().putBoolean(key, value).apply()
    }

    /** The packages whose channels were last read, or null before the first read. */
    @JvmStatic
    fun getSavedPackages(context: Context): Set<String>? = prefs(context).getStringSet(KEY_PACKAGES, null)

    @JvmStatic
    fun savePackages(context: Context, packages: Collection<String>) {
        prefs(context).edit().putStringSet(KEY_PACKAGES, HashSet(packages)).apply()
    }

    /** Forgets the stored channels and the package set; hide flags stay. */
    @JvmStatic
    fun clearSaved(context: Context) {
        val prefs = prefs(context)
        val editor = prefs.edit()
        getSavedPackages(context)?.forEach { editor.remove(it + CHANNELS_SUFFIX) }
        editor.remove(KEY_PACKAGES).commit()
    }
}
