/*
 * Runs a started service that listens for power, battery and screen-on broadcasts, but only on
 * devices that pass the allowed-device check. onCreate sets up the device state store and the
 * charging manager, then registers one PowerConnectionReceiver, which onDestroy unregisters. On
 * each broadcast the receiver reads the charging setting, updates the charging manager, debounces
 * connect events through a shared timestamp and notifies one static disconnect callback.
 */
package com.zentenix.notchscreenview.service

import managers.ChargingStateManager
import managers.ScreenOnHandler

import storage.DeviceStateStore

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.IBinder
import android.os.SystemClock

import cook.compat.CookDeviceProfile

import com.zentenix.notchscreenview.utils.AppSettings

class ChargingService : Service() {
    private var powerReceiver: BroadcastReceiver? = null
    private lateinit var deviceState: DeviceStateStore

    interface DisconnectCallback {
        fun onDisconnected()
    }

    companion object {
        /**
         * Only one listener is kept: registering replaces the previous one, and passing null
         * clears it.
         */
        private var disconnectCallback: DisconnectCallback? = null
        /**
         * Elapsed-realtime stamp of the last accepted connect event, shared by every receiver
         * instance because it lives in the companion.
         */
        private var lastPowerConnectTime = 0L

    fun registerDisconnectCallback(callback: DisconnectCallback?) {
        disconnectCallback = callback
    }

        fun onPowerConnected(deviceState: DeviceStateStore, context: android.content.Context) {
}

}
    override fun onCreate() {
        super.onCreate()
        // On a device that fails the check, the service stops before any field is set, so
        // deviceState stays uninitialised.
        if (!CookDeviceProfile.isAllowedDevice()) {
            stopSelf()
            return
        }
deviceState = DeviceStateStore(applicationContext)
ChargingStateManager.initialize(applicationContext)

// Register power receiver
try {
    // Any exception during registration is swallowed, which leaves the service running without a
    // receiver.
    if (powerReceiver == null) {
        powerReceiver = PowerConnectionReceiver()
val filter = IntentFilter().apply {
    addAction(Intent.ACTION_POWER_CONNECTED)
    addAction(Intent.ACTION_POWER_DISCONNECTED)
    addAction(Intent.ACTION_BATTERY_CHANGED)
    addAction(Intent.ACTION_SCREEN_ON)
}

// Android 13+ requires receivers to declare export behavior
if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    registerReceiver(powerReceiver, filter, Context.RECEIVER_EXPORTED)
} else {
    @Suppress("DEPRECATION")
    registerReceiver(powerReceiver, filter)
}

    }
} catch (e: Exception) {
}

}
    override fun onBind(intent: Intent): IBinder? = null

    override fun onDestroy() {
        try {
    powerReceiver?.let {
        unregisterReceiver(it)
        powerReceiver = null
    }

} catch (e: Exception) {
}

super.onDestroy()

    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (!CookDeviceProfile.isAllowedDevice()) {
            stopSelf()
            return START_NOT_STICKY
        }

        return START_STICKY

}
    /**
     * Nested rather than inner, so it holds no reference to the service and reaches the
     * companion's callback and timestamp directly.
     */
    class PowerConnectionReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (!CookDeviceProfile.isAllowedDevice()) return
            try {
                val action = intent.action
                // A fresh store is built for each broadcast, and the charging setting gates every
                // action below, including disconnect and screen-on.
                val deviceState = DeviceStateStore(context)
                val isChargingEnabled = AppSettings.isChargingEnabled(context, deviceState.getStoredState())

            if (!isChargingEnabled) return
            
            when (action) {
                Intent.ACTION_POWER_CONNECTED -> {
                    ChargingStateManager.setCharging(true)
                    
                    val now = SystemClock.elapsedRealtime()
                    val timeSinceLastConnection = now - lastPowerConnectTime
                    // A connect closer than 3000 ms to the last accepted one is ignored and does
                    // not move the stamp: after one accepted at 10000, a connect at 11500 (gap
                    // 1500) is skipped and one at 13200 (gap 3200) is accepted.
                    if (timeSinceLastConnection >= 3000) {
                        lastPowerConnectTime = now
                        onPowerConnected(deviceState, context)
                    }
                }
                Intent.ACTION_POWER_DISCONNECTED -> {
                    ChargingStateManager.setCharging(false)
                    disconnectCallback?.onDisconnected()
                }
                Intent.ACTION_SCREEN_ON -> {
                    // Screen-on is handled here only while the accessibility service reports that
                    // it is not running.
                    if (!MyAccesibilityService.isServiceRunning()) {
                        ScreenOnHandler.handleScreenOn(context)
                    }
                }
            }
        } catch (e: Exception) {
        }

    }
}
}
