package com.zentenix.notchscreenview.activity

import android.os.Bundle
import com.zentenix.notchscreenview.utils.RemoteUtils

/**
 * Base Activity that preloads the remote config on create
 */
open class BaseActivity : app.notch.BaseActivity() {

    companion object {
        // Static field to track last preload time across all activities
        private var lastPreloadTime = 0L
        
        fun setLastPreloadTime(time: Long) {
            lastPreloadTime = time
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Exclude this window and its descendants from autofill.
        try {
            window.decorView.importantForAutofill = android.view.View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS
        } catch (e: Exception) {}
        
        val currentTime = System.currentTimeMillis()
        // Only preload if 4 minutes have passed since last preload (240000ms)
        val PRELOAD_COOLDOWN_MS = 4 * 60 * 1000L
        // lastPreloadTime is shared by every subclass and starts at 0, so the first activity
        // created in the process always preloads, and later ones skip it for 240000 ms.
        if (currentTime - lastPreloadTime >= PRELOAD_COOLDOWN_MS) {
            // Stamped before the call, so a throwing preload still waits out the cooldown.
            setLastPreloadTime(currentTime)
            RemoteUtils.preloadRemoteConfig(this)
        }
    }

    override fun onResume() {
        super.onResume()
    }
}
