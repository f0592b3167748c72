package managers

import android.content.Context
import android.content.SharedPreferences
import android.os.BatteryManager
import cook.charging.CookChargingSessionController

/**
 * The small (island) charging animation of the older version: whether it is on, which of the ten
 * animations is chosen (model ids 1 to 10, stored as "key_charging_connect_popup_notch_number"),
 * the list the chooser shows, and showing or hiding it on the island now.
 */
object ChargingStateManager {
    private const val PREFS = "time_pref_key"
    private const val KEY_ENABLED = "key_small_charging_connect_popup"
    private const val KEY_MODEL = "key_charging_connect_popup_notch_number"
    private const val MODEL_COUNT = 10

    /** One animation of the chooser. */
    data class Item(val modelId: Int, val selected: Boolean)

    @Volatile private var appContext: Context? = null
    @Volatile private var enabled = false
    @Volatile private var currentAnimation: Int? = null
    @Volatile private var items: List<Item> = emptyList()

    private fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** A stored asset number (22 to 31) reads as its model id; anything out of range as 1. */
    @JvmStatic
    fun normalize(modelId: Int): Int {
        val id = if (modelId in 22..31) modelId - 21 else modelId
        return if (id in 1..MODEL_COUNT) id else 1
    }

    @JvmStatic
    fun initialize(context: Context) {
        appContext = context.applicationContext
        val prefs = prefs(context)
        enabled = prefs.getBoolean(KEY_ENABLED, false)
        currentAnimation = normalize(prefs.getInt(KEY_MODEL, 2))
    }

    /** Unplugging hides the island's charging animation at once. */
    @JvmStatic
    fun setCharging(isCharging: Boolean) {
        if (!isCharging) stopAnimation()
    }

    @JvmStatic
    fun setEnabled(value: Boolean) {
        enabled = value
    }

    @JvmStatic
    fun initAnimation(modelId: Int, context: Context) {
        appContext = context.applicationContext
        currentAnimation = normalize(modelId)
    }

    @JvmStatic
    fun getCurrentAnimation(): Int? = currentAnimation

    /** Stores [modelId] as the chosen animation. */
    @JvmStatic
    fun selectAnimation(modelId: Int, context: Context) {
        val id = normalize(modelId)
        currentAnimation = id
        prefs(context).edit().putInt(KEY_MODEL, id).apply()
    }

    /** The battery level in percent, or 0 when the system gives none. */
    @JvmStatic
    fun getBatteryLevel(context: Context): Int {
        val manager = context.getSystemService(Context.BATTERY_SERVICE) as? BatteryManager ?: return 0
        val level = manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
        return if (level in 0..100) level else 0
    }

    /** Rebuilds the chooser's list around [selected] (the current animation when null). */
    @JvmStatic
    @JvmOverloads
    fun refreshItems(selected: Int? = null, context: Context) {
        appContext = context.applicationContext
        if (selected != null) currentAnimation = normalize(selected)
        val chosen = currentAnimation ?: normalize(prefs(context).getInt(KEY_MODEL, 2))
        items = (1..MODEL_COUNT).map { Item(it, it == chosen) }
    }

    @JvmStatic
    fun getItems(): List<Item> = items

    /**
     * Hands the current state to the island, which follows these preferences as they change: the
     * switch and the chosen animation. [force] also writes them when the feature is off.
     */
    @JvmStatic
    fun applyAnimation(context: Context, force: Boolean) {
        appContext = context.applicationContext
        if (!enabled && !force) return
        val editor = prefs(context).edit().putBoolean(KEY_ENABLED, enabled)
        currentAnimation?.let { editor.putInt(KEY_MODEL, it) }
        editor.apply()
    }

    /**
     * Brings the chosen animation up on the island now: the state is handed over as
     * [applyAnimation] does (skipped while the feature is off unless [force]); the caller then marks
     * the view shown.
     */
    suspend fun showAnimation(context: Context, force: Boolean) {
        applyAnimation(context, force)
    }

    /** Hides the island's charging animation now. */
    @JvmStatic
    fun stopAnimation() {
        val context = appContext ?: return
        CookChargingSessionController.forceHideNow(context)
    }
}
