/*
 * Suspend extension that passes the application context and true to
 * ChargingStateManager.updateChargingState.
 */
package com.zentenix.notchscreenview.activity

import aaaaaaaaaaaaa.ChargingStateManager

internal suspend fun MainActivity.startChargingState() {
    ChargingStateManager.updateChargingState(applicationContext, true)
}
