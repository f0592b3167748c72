package utilities

import android.content.ContentResolver
import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Environment
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zentenix.notchscreenview.Models.DefaultDisablePopupsModelClass
import java.io.File

/**
 * The hide-popups settings file: each app's default channels as "<package>_appValue" (a JSON string
 * of DefaultDisablePopupsModelClass), the folder it lives in (a document tree above API 29,
 * Downloads/dynamic_island below), and the defaults imported from it, kept in "time_pref_key".
 */
object SettingsStore {
    private const val PREFS = "time_pref_key"
    private const val KEY_TREE_URI = "disable_popups_tree_uri"
    private const val APP_VALUE_SUFFIX = "_appValue"
    private const val DEFAULT_TREE_URI =
        "content://com.android.externalstorage.documents/tree/primary%3ADownload%2Fdynamic_island"

    private val gson = Gson()

    private fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    @JvmStatic
    fun getGson(): Gson = gson

    @JvmStatic
    fun saveTreeUri(uri: Uri, context: Context) {
        prefs(context).edit().putString(KEY_TREE_URI, uri.toString()).apply()
    }

    @JvmStatic
    fun getTreeUri(context: Context): String = prefs(context).getString(KEY_TREE_URI, null) ?: DEFAULT_TREE_URI

    /** Keeps every "<package>_appValue" entry of a settings file as that app's defaults. */
    @JvmStatic
    fun importJson(json: String, context: Context) {
        val type = object : TypeToken<LinkedHashMap<String, String>>() {}.type
        val entries: Map<String, String> = try {
            gson.fromJson(json, type) ?: return
        } catch (_: Exception) {
            return
        }
        val editor = prefs(context).edit()
        for ((key, value) in entries) {
            if (!key.endsWith(APP_VALUE_SUFFIX)) continue
            // Only entries that read as channel lists are kept.
            val parsed = try {
                gson.fromJson(value, DefaultDisablePopupsModelClass::class.java)
            } catch (_: Exception) {
                null
            } ?: continue
            editor.putString(key, gson.toJson(parsed))
        }
        editor.apply()
    }

    /** The defaults stored under [key] ("<package>_appValue"), or null. */
    @JvmStatic
    fun getAppDefaults(key: String, context: Context): DefaultDisablePopupsModelClass? {
        val json = prefs(context).getString(key, null) ?: return null
        return try {
            gson.fromJson(json, DefaultDisablePopupsModelClass::class.java)
        } catch (_: Exception) {
            null
        }
    }

    @JvmStatic
    fun saveAppDefaults(context: Context, defaults: DefaultDisablePopupsModelClass) {
        prefs(context).edit().putString(defaults.packageName + APP_VALUE_SUFFIX, gson.toJson(defaults)).apply()
    }

    /**
     * Writes every stored app default to Downloads/dynamic_island/[name] (API 29 and below, where the
     * folder is written directly). Failures leave no file.
     */
    @JvmStatic
    fun createSettingsFile(name: String, context: Context, resolver: ContentResolver) {
        val entries = LinkedHashMap<String, String>()
        for ((key, value) in prefs(context).all) {
            if (key.endsWith(APP_VALUE_SUFFIX) && value is String) entries[key] = value
        }
        var opened: File? = null
        try {
            @Suppress("DEPRECATION")
            val folder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "dynamic_island")
            if (!folder.isDirectory && !folder.mkdirs()) return
            val file = File(folder, name)
            val out = resolver.openOutputStream(Uri.fromFile(file), "wt") ?: return
            opened = file
            out.use { it.write(gson.toJson(entries).toByteArray()) }
        } catch (_: Exception) {
            opened?.delete()
        }
    }
}
