/*
 * Saves a switch's checked state through NotchBinder.saveIdlePartition. Kind 0 uses the
 * quick-and-notification partition key, and any other kind uses the weather-and-volume key.
 */
package app.notch;

public final class PartitionToggleListener implements SwitchChangeListener {
    public final int kind;
    public final NotchBinder settings;
    public PartitionToggleListener(NotchBinder settings, int kind) { this.kind = kind; this.settings = settings; }
    @Override
    public final void onCheckedChanged(boolean enabled) {
        switch (kind) {
            case 0: settings.saveIdlePartition("quick_and_notification_partition_enable", enabled); break;
            default: settings.saveIdlePartition("weather_and_volume_partition_enable", enabled); break;
        }
    }
}
