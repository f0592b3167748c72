package app.notch;

/**
 * Saves a partition switch of the multi-action page: kind 0 the quick/notification partition,
 * kind 1 the weather/volume partition.
 */
public final class PartitionSwitchListener implements SwitchChangeListener {
    public final NotchBinder binder;
    public final int kind;

    public PartitionSwitchListener(NotchBinder binder, int kind) {
        this.binder = binder;
        this.kind = kind;
    }

    @Override
    public void onCheckedChanged(boolean checked) {
        binder.saveIdlePartition(kind == 0 ? "quick_and_notification_partition_enable"
                : "weather_and_volume_partition_enable", checked);
    }
}
