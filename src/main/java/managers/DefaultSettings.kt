package managers

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import app.notch.ListSettings

/**
 * The quick panel's colours as the island's quick controls read them (QuickContentController): in
 * dark mode a blue accent and white text, else the stored notch text colour for both, with black
 * or white contrast text on the accent.
 */
object DefaultSettings {
    @JvmStatic
    fun applyDefaults(context: Context): ListSettings {
        val darkMode = (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
            Configuration.UI_MODE_NIGHT_YES
        val textColor = Color.parseColor(
            context.getSharedPreferences("mySmartPreference", Context.MODE_PRIVATE)
                .getString("NotchTextColor", "#FFFFFF")
        )
        val accentColor = if (darkMode) Color.rgb(0x00, 0x7A, 0xFF) else textColor
        val primaryColor = if (darkMode) Color.WHITE else textColor
        val luminance = (Color.red(accentColor) * 299 + Color.green(accentColor) * 587 + Color.blue(accentColor) * 114) / 1000
        val contrastColor = if (luminance > 128) Color.BLACK else Color.WHITE
        val iconColor = if (darkMode) Color.WHITE else textColor
        return ListSettings(darkMode, primaryColor, contrastColor, iconColor, accentColor)
    }
}
