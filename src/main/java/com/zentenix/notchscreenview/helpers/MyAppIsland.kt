package com.zentenix.notchscreenview.helpers

import android.app.Application
import android.content.Context
import android.util.Log

/**
 * The older version's application object: holds the remote config text and the in-memory dark
 * theme choice that the themed views read before the stored one.
 */
open class MyAppIsland : Application() {

    /** Remote config JSON as last loaded; empty until a load stores it. */
    private var configJson: String = ""

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    fun getConfigJson(): String = configJson

    fun setConfigJson(json: String) {
        configJson = json
    }

    /** The activation keys of the remote config, read from its "keyList" member. */
    fun loadActivation(): ActivationConfig? {
        if (configJson.isEmpty()) return null
        return try {
            com.google.gson.Gson().fromJson(configJson, ActivationConfig::class.java)
        } catch (e: Exception) {
            null
        }
    }

    class ActivationConfig(private val keyList: List<Any>? = null) {
        fun getKeyList(): List<Any>? = keyList
    }

    companion object {
        private const val TAG = "MyAppIsland"

        @Volatile
        private var instance: MyAppIsland? = null

        /** Dark theme flag set by SharedPrefer.setCurrentThemeMode; null until set. */
        @Volatile
        private var darkThemeFlag: Boolean? = null

        @JvmStatic
        fun getInstance(): MyAppIsland? = instance

        @JvmStatic
        fun setDarkThemeFlag(isDark: Boolean) {
            darkThemeFlag = isDark
        }

        /** The dark theme flag of this process, or null when no theme was chosen since start. */
        @JvmStatic
        fun onStartedEvent(): Boolean? = darkThemeFlag

        /** Whether the live cricket score feature is offered; this build has no live cricket score. */
        @JvmStatic
        fun onStartupReady(context: Context): Boolean = false

        /** Whether ads may load at all; this build has no ad network, so never. */
        @JvmStatic
        fun canLoadAds(context: Context): Boolean = false

        /** Whether the grouped (interstitial) ad layout is configured; no ad network, so never. */
        @JvmStatic
        fun isGroupAdEnabled(): Boolean = false

        /** The configured ad network ("google", "fb"...); none in this build. */
        @JvmStatic
        fun getAdType(): String = ""

        /** Screen events; the older version sent them to an analytics service, here they go to the log. */
        @JvmStatic
        fun logEvent(context: Context?, screen: String, event: String) {
            Log.d(TAG, "$screen: $event")
        }
    }
}
