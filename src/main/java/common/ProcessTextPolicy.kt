package common

import android.content.Context

/**
 * Whether text selected in another app ("process text") goes to the AI assistant: the quick-controls
 * switch "key_ai_mode_enable" (preferences "time_pref_key"), off until the user turns it on.
 */
object ProcessTextPolicy {
    private const val PREFS = "time_pref_key"
    private const val KEY_AI_MODE = "key_ai_mode_enable"

    @JvmStatic
    fun isEnabled(context: Context): Boolean =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_AI_MODE, false)
}
