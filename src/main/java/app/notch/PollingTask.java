/*
 * Background hotspot pollers that query Wi-Fi access point state off the main thread and post the
 * answer back with the generation and stamp they were created with. Mode 0 performs one query for
 * a network monitor. Any other mode polls for a hotspot controller through a chain of fallbacks,
 * and posts only while the controller is still active, running and on the same generation.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.os.SystemClock;

import java.util.concurrent.Callable;

public final class PollingTask implements Callable {
    public final int mode;
    public final Object target;
    public final long generation;
    public final long stamp;

    public PollingTask(Object target, long generation, long stamp, int mode) {
        this.mode = mode;
        this.target = target;
        this.generation = generation;
        this.stamp = stamp;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        boolean enabled;
        switch (this.mode) {
            case 0:
                NetworkStateMonitor networkStateMonitor = (NetworkStateMonitor) this.target;
                networkStateMonitor.getClass();
                // An interrupted worker returns at once, without querying or posting.
                if (Thread.currentThread().isInterrupted()) {
                    return null;
                }
                // Stays -1 if the query throws, and only 1 counts as active, so a failed query
                // reads as inactive.
                int apState = -1;
                try {
                    apState = HotspotState.queryWifiApEnabled(networkStateMonitor.context);
                } catch (RuntimeException unused) {
                }
                boolean active = apState == 1;
                long requestGeneration = this.generation;
                long requestStamp = this.stamp;
                networkStateMonitor.handler.post(new TaskRunnable6(networkStateMonitor, requestGeneration, requestStamp, active, 1));
                return null;
            default:
                HotspotController hotspotController = (HotspotController) this.target;
                long pollGeneration = this.generation;
                long pollStamp = this.stamp;
                // Checked before querying and again before posting, because the controller may
                // stop or change generation while the query runs.
                if (hotspotController.isActive() && hotspotController.running && hotspotController.generation == pollGeneration) {
                    try {
                        NativeScene nativeScene = hotspotController.host;
                        AccessibilityService accessibilityService = nativeScene.service;
                        enabled = false;
                        if (accessibilityService != null) {
                            int wifiApState = HotspotState.queryWifiApEnabled(accessibilityService);
                            // Fallback order: a non-negative direct state decides, else a tethered
                            // interface means on, else a non-negative settings value decides, else
                            // off is reported; for example direct -1, no tethered interface and
                            // settings 1 give true, reported as poll_vendor_setting.
                            if (wifiApState >= 0) {
                                if (wifiApState == 1) {
                                    enabled = true;
                                }
                                HotspotState.reportState("poll_wifi_ap_state", enabled);
                            } else if (HotspotState.hasTetheredInterface(accessibilityService)) {
                                HotspotState.reportState("poll_tethered_iface", true);
                                enabled = true;
                            } else {
                                int wifiApStateFromSettings = HotspotState.getWifiApStateFromSettings(accessibilityService);
                                if (wifiApStateFromSettings >= 0) {
                                    if (wifiApStateFromSettings == 1) {
                                        enabled = true;
                                    }
                                    HotspotState.reportState("poll_vendor_setting", enabled);
                                } else {
                                    HotspotState.reportState("poll_unknown_safe_off", false);
                                }
                            }
                        } else {
                            // Without a service, enabled stays false and no state is reported.
                            Context context = HotspotState.appContext;
                        }
                        if (hotspotController.isActive() && hotspotController.running && hotspotController.generation == pollGeneration) {
                            hotspotController.postDelayed(new TaskRunnable6(hotspotController, pollGeneration, pollStamp, enabled, 2), 0L);
                        }
                    } catch (RuntimeException e) {
                        // A runtime failure is posted to the main handler for the current uptime,
                        // with the controller's lock as token; the failure is logged directly only
                        // if that post is refused.
                        if (hotspotController.isActive() && hotspotController.running && hotspotController.generation == pollGeneration && !hotspotController.mainHandler.postAtTime(new CallbackTask(hotspotController, pollGeneration, pollStamp, e, 0), hotspotController.lock, SystemClock.uptimeMillis())) {
                            hotspotController.host.logActionFailure(e);
                        }
                    }
                }
                return null;
        }
    }
}
