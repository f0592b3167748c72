package app.notch;

/**
 * Kind 0 reloads the weather switches from the preferences. Kind 1 is told that the app state
 * changed, possibly off the main thread, and queues that reload on the main thread.
 */
public final class SwitchesTask implements Runnable {
    public final WeatherSwitches switches;
    public final int kind;

    public SwitchesTask(WeatherSwitches switches, int kind) {
        this.switches = switches;
        this.kind = kind;
    }

    @Override
    public final void run() {
        WeatherSwitches switches = this.switches;
        if (kind == 0) {
            switches.refreshSwitches();
            return;
        }
        // Same lock as close(), so nothing is queued once the switches are closed.
        synchronized (switches) {
            if (switches.closed) {
                return;
            }
            switches.handler.removeCallbacks(switches.refreshTask);
            switches.handler.post(switches.refreshTask);
        }
    }
}
