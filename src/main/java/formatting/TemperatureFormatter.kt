package formatting

import android.content.Context
import app.notch.ExpandedWeatherController

/** Formats a Celsius temperature in the unit chosen in the weather settings (weather_temperature_format, 0 Celsius). */
object TemperatureFormatter {
    @JvmStatic
    fun format(context: Context, temperatureCelsius: Double): String {
        val format = context.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE).getInt("weather_temperature_format", 0)
        return ExpandedWeatherController.formatTemperature(temperatureCelsius, format == 0)
    }
}
