package app.notch;

import android.bluetooth.BluetoothDevice;

/**
 * One Bluetooth island update: the device, the entry shown for it and its battery percent.
 */
public final class BluetoothUpdate {
    public final BluetoothDevice device;
    public final BluetoothDeviceEntry entry;
    public final int batteryText;

    public BluetoothUpdate(BluetoothDevice device, BluetoothDeviceEntry entry, int batteryText) {
        this.device = device;
        this.entry = entry;
        this.batteryText = batteryText;
    }
}
