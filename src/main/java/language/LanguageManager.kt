package language

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat

/** The app's own language: stored, and applied to the app's screens through AppCompat's per-app locales. */
object LanguageManager {
    private const val PREFS = "language_prefs"
    private const val KEY_CODE = "selected_language_code"
    private const val KEY_NAME = "selected_language_name"

    /** The stored language code, "" while the device's language is used. */
    @JvmStatic
    fun getSavedLanguage(context: Context): String =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_CODE, "") ?: ""

    @JvmStatic
    fun applyLanguage(context: Context, code: String, name: String) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString(KEY_CODE, code).putString(KEY_NAME, name).apply()
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(code))
    }
}
