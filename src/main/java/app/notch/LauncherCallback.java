package app.notch;

/**
 * The retry buttons of the auto-disappear page's vendor guide dialogs: the background-usage guide
 * (vivo) opens the power-saving screens, the battery-use guide (oppo) the app details page. Each
 * opens only while the page is still alive.
 */
public final class LauncherCallback implements Notifier, StopListener {
    public final AutoDisappearPanel panel;

    public LauncherCallback(AutoDisappearPanel panel) {
        this.panel = panel;
    }

    @Override
    public void notifyChanged() {
        if (panel.isAlive()) {
            CallLabels.openPowerSavingSettings(panel.activity);
        }
    }

    @Override
    public void stop() {
        if (panel.isAlive()) {
            CallLabels.openAppDetailsSettingsNewTask(panel.activity);
        }
    }
}
