package app.notch;

/**
 * A posted refresh of the weather settings page. Kind 0 follows a display-format change and only
 * redraws; kind 1 follows a change of a watched key (or a cleared file) and drops the cached
 * preference snapshot first.
 */
public final class DeferredRefreshTask implements Runnable {
    public final WeatherSettingsController controller;
    public final int kind;

    public DeferredRefreshTask(WeatherSettingsController controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public final void run() {
        WeatherSettingsController controller = this.controller;
        // Nothing is redrawn once the page is closed, finishing, detached or hidden.
        if (!controller.canRefresh()) {
            return;
        }
        if (kind == 1) {
            controller.resetSnapshot();
        }
        controller.updateViews();
    }
}
