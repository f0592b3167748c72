/*
 * Runs one delayed step for a charging alert, network monitor or hotspot controller chosen by
 * kind. It acts only when both stored long guards still match the target's current counters, so a
 * stale post does nothing.
 */
package app.notch;

public final class TaskRunnable6 implements Runnable {
    public final int kind;
    public final Object target;
    public final long generation;
    public final boolean expanded;
    public final long tokenGuard;

    /**
     * Argument order is target, tokenGuard, generation, expanded, kind.
     */
    public TaskRunnable6(Object target, long tokenGuard, long generation, boolean expanded, int kind) {
        this.kind = kind;
        this.target = target;
        this.tokenGuard = tokenGuard;
        this.generation = generation;
        this.expanded = expanded;
    }

    @Override // java.lang.Runnable
    public final void run() {
        boolean z = true;
        switch (this.kind) {
            case 0:
                ChargingAlertController chargingAlertHelper = (ChargingAlertController) this.target;
                // Kind 0 needs an active alert whose generation equals tokenGuard and whose
                // alertCounter equals generation; it resets alertKind and verifies charging only
                // when expanded is true.
                if (chargingAlertHelper.isActive() && this.tokenGuard == chargingAlertHelper.generation && this.generation == chargingAlertHelper.alertCounter) {
                    chargingAlertHelper.alertKind = 0;
                    if (this.expanded) {
                        chargingAlertHelper.verifyCharging(this.tokenGuard);
                        return;
                    }
                    return;
                }
                return;
            case 1:
                NetworkStateMonitor networkMonitorHelper = (NetworkStateMonitor) this.target;
                // Kind 1 clears the pending task, stores expanded as the battery saver state and
                // publishes it.
                if (networkMonitorHelper.isCurrent(this.tokenGuard) && this.generation == networkMonitorHelper.requestId) {
                    networkMonitorHelper.pendingTask = null;
                    if (!this.expanded) {
                        z = false;
                    }
                    networkMonitorHelper.batterySaver = z;
                    networkMonitorHelper.publishState();
                    return;
                }
                return;
            default:
                HotspotController hotspotHelper = (HotspotController) this.target;
                long tokenGuard = this.tokenGuard;
                long generation = this.generation;
                boolean expanded = this.expanded;
                // The pending task is cleared whenever the hotspot is active, running and on
                // tokenGuard's generation, even if the session id then differs.
                if (hotspotHelper.isActive() && hotspotHelper.running && hotspotHelper.generation == tokenGuard) {
                    hotspotHelper.pendingTask = null;
                    if (hotspotHelper.sessionId == generation) {
                        // When hotspots are not allowed, the timers are reset and the hotspot is
                        // hidden unless shouldShowHotspot still reports true.
                        if (hotspotHelper.host.isHotspotAllowed()) {
                            hotspotHelper.setVisible(expanded);
                            return;
                        }
                        hotspotHelper.resetTimers();
                        if (SettingsHelper.shouldShowHotspot(hotspotHelper.host.context)) {
                            return;
                        }
                        hotspotHelper.setVisible(false);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
