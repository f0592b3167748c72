package com.zentenix.notchscreenview.activity

import managers.DefaultSettings
import managers.NotchService

/**
 * Waits for the default settings when the service is not running.
 */
class PermissionRetryCoroutine {
    suspend fun run() {
        // Exceptions while checking or waiting are swallowed, and run then simply returns.
        try {
            if (!NotchService.isServiceRunning()) {
                DefaultSettings.awaitReady()
            }
        } catch (e: Exception) {
            // ignore
        }
    }
}
