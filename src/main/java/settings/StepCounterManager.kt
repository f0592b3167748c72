package settings

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

/**
 * Counts today's steps for the stand-by step card from the device step counter, while started.
 * The count is kept in time_pref_key as key_step_count, with the counter reading the day began at.
 */
object StepCounterManager : SensorEventListener {
    private var appContext: Context? = null
    private var started = false

    @JvmStatic
    fun initialize(context: Context) {
        if (appContext == null) {
            appContext = context.applicationContext
        }
    }

    @JvmStatic
    fun start() {
        val context = appContext ?: return
        if (started) return
        val manager = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager ?: return
        val sensor = manager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER) ?: return
        started = manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL)
    }

    @JvmStatic
    fun stop() {
        val context = appContext ?: return
        if (!started) return
        (context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager)?.unregisterListener(this)
        started = false
    }

    override fun onSensorChanged(event: SensorEvent) {
        val context = appContext ?: return
        val total = event.values[0].toLong()
        val prefs = context.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
        val today = java.time.LocalDate.now().toString()
        val editor = prefs.edit()
        // The counter counts since boot: the first reading of a day (or after a reboot) is its base.
        var base = prefs.getLong("key_step_count_base", -1L)
        if (prefs.getString("key_step_count_day", null) != today || base < 0 || total < base) {
            base = total
            editor.putString("key_step_count_day", today).putLong("key_step_count_base", base)
        }
        editor.putInt("key_step_count", (total - base).toInt()).apply()
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
}
