package viewmodels

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.notch.CurrentWeather
import app.notch.WeatherController
import app.notch.WeatherIcons

/**
 * The weather the quick controls screen's stand-by previews show. It is the reading of the island's
 * small-weather model (WeatherController.weatherModel), which the accessibility service keeps; a
 * refresh asks that model for a new reading. Without the service there is no weather.
 */
class QuickSettingsViewModel {

    /** One reading as the previews show it; conditionCode is the icon index EnumNames.weatherIconRes takes. */
    class WeatherInfo(
        private val location: String,
        private val condition: String,
        private val conditionCode: Int,
        private val temperature: Double
    ) {
        fun location(): String = location

        fun condition(): String = condition

        fun conditionCode(): Int = conditionCode

        fun temperature(): Double = temperature

        companion object {
            /** The condition text is the label WeatherIcons gives the reading; the icon index follows the same WMO table. */
            fun from(context: Context, weather: CurrentWeather): WeatherInfo {
                val label = WeatherIcons.currentWeather(weather).value.top
                val condition = if (label != 0) context.getString(label) else ""
                val day = weather.daytime != false
                val index = when (weather.weatherCode) {
                    null -> 0
                    0 -> if (day) 1 else 2
                    1, 2 -> if (day) 5 else 6
                    45, 48 -> 22
                    51, 53, 55, 61, 63, 80, 81 -> 11
                    65, 82 -> 14
                    66, 67 -> 19
                    71, 73, 77, 85 -> 15
                    75, 86 -> 18
                    95, 96, 99 -> 20
                    else -> 9
                }
                val location = weather.cityName ?: weather.regionName ?: ""
                return WeatherInfo(location, condition, index, weather.temperature)
            }
        }
    }

    private val state = MutableLiveData<WeatherInfo>()

    private val mainHandler = Handler(Looper.getMainLooper())

    fun getState(): LiveData<WeatherInfo> = state

    private fun current(): CurrentWeather? = WeatherController.weatherModel?.currentModel

    /** True when the island already holds a reading. */
    fun hasCachedData(): Boolean = current() != null

    /** When the held reading was fetched (0 without one). */
    fun getLastUpdateTime(): Long = current()?.fetchedAt ?: 0L

    /** True when there is a reading to show. */
    fun isWeatherAvailable(): Boolean = state.value != null || current() != null

    /** The location permission the weather reading needs. */
    fun hasPermission(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED

    /**
     * Asks the island's weather model for a new reading (on the main thread, as it requires) and
     * publishes it; [onResult] hears whether a reading came back.
     */
    fun refresh(context: Context, onResult: (Boolean) -> Unit) {
        val appContext = context.applicationContext
        mainHandler.post {
            val model = WeatherController.weatherModel
            if (model == null || !model.isEnabled) {
                current()?.let { state.value = WeatherInfo.from(appContext, it) }
                onResult(false)
                return@post
            }
            model.fetchWeather(true, false) { value, error ->
                val weather = (value as? CurrentWeather) ?: model.currentModel
                val ok = error == null && weather != null
                if (weather != null) state.postValue(WeatherInfo.from(appContext, weather))
                mainHandler.post { onResult(ok) }
            }
        }
    }

    /** A retry from a weather card: the same refresh. */
    fun refreshWeather(context: Context, onResult: (Boolean) -> Unit) = refresh(context, onResult)

    /** Refreshes when the location permission is granted; without it the answer is false at once. */
    fun requestWeatherPermission(context: Context, onResult: (Boolean) -> Unit) {
        if (hasPermission(context)) refresh(context, onResult) else onResult(false)
    }
}
