/*
 * Lazily opens one SharedPreferences file through AppSettings, caches it in this object, and keeps
 * the language code and theme mode there. Every accessor calls init first, so none has to be
 * called before another. Exceptions are swallowed: setters silently do nothing and getters return
 * their defaults.
 */
package com.zentenix.notchscreenview.utils

import android.content.Context
import android.content.SharedPreferences
import com.zentenix.notchscreenview.helpers.MyAppIsland

object SharedPrefer {

    const val KEY_LANGUAGE_SELECTION = "my_languageCode"
    const val KEY_CURRENT_THEME = "key_current_theme_mode"
    /**
     * Null until the first init, then reused for the life of the process.
     */
    private var preferences: SharedPreferences? = null

    fun init(context: Context) {
        if (this.preferences == null) {
            // Only the first call opens the file; the context passed to any later call is not used
            // for this.
            this.preferences = AppSettings(context.applicationContext).openPreferences("my_languages_pref")
        }
    }

    fun setCurrentSelectedLang(context: Context, value: String?) {
        try {
            init(context)
            var edit: SharedPreferences.Editor? = null
            val sharedPreferences: SharedPreferences? = this.preferences
            if (sharedPreferences != null) {
                edit = sharedPreferences.edit()
            }
            if (edit != null) {
                val putString: SharedPreferences.Editor? = edit.putString(this.KEY_LANGUAGE_SELECTION, value)
                if (putString != null) {
                    // apply() writes asynchronously, so a failed disk write is not reported here.
                    putString.apply()
                }
            }
        } catch (e: Exception) {
        }
    }

    fun getCurrentSelectedLang(context: Context): String {
        return try {
            init(context)
            val sharedPreferences = this.preferences
            // "zh" is returned both when nothing is stored and when the preferences could not be
            // opened.
            sharedPreferences?.getString(this.KEY_LANGUAGE_SELECTION, "zh") ?: "zh"
        } catch (e: Exception) {
            "zh"
        }
    }

    fun setCurrentThemeMode(context: Context, currThemeType: Int) {
        try {
            init(context)
            // 1 = light, 2 = dark, 3 = follow the system night mode
            val isDark: Boolean = try {
                currThemeType != 1 && (currThemeType == 2 ||
                        currThemeType == 3 && context.resources.configuration.uiMode.and(48) == 32)
            } catch (e: Exception) {
                false
            }
            // The global flag is set before the value is written, so it changes even if the write
            // does nothing.
            MyAppIsland.setDarkThemeFlag(isDark)
            val sharedPreferences: SharedPreferences? = this.preferences
            val putInt = sharedPreferences?.edit()?.putInt(this.KEY_CURRENT_THEME, currThemeType)
            if (putInt != null) {
                putInt.apply()
            }
        } catch (e: Exception) {
        }
    }

    fun getCurrentThemeMode(context: Context): Int {
        return try {
            init(context)
            val sharedPreferences = this.preferences
            // 3, following the system, is the default.
            sharedPreferences?.getInt(
                this.KEY_CURRENT_THEME,
                3
            ) ?: 3
        } catch (e: Exception) {
            3
        }
    }

    /**
     * Reads the stored mode on every call and evaluates mode 3 against the configuration as it is
     * now. The answer can therefore change while the stored value does not, and MyAppIsland's flag
     * is not updated here.
     */
    fun isCurrentThemeDark(context: Context): Boolean {
        return try {
            val type = getCurrentThemeMode(context)
            if (type != 1) {
                if (type != 2) {
                    if (type != 3) {
                        return false
                    }
                    return context.resources.configuration.uiMode.and(48) == 32
                }
                return true
            }
            false
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Can return null if AppSettings did not supply preferences.
     */
    fun getPreferences(context: Context): SharedPreferences? {
        init(context)
        return this.preferences
    }
}
