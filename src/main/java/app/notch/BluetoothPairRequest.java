package app.notch;

import android.bluetooth.BluetoothDevice;

import java.util.concurrent.Callable;

/**
 * Background step of a Bluetooth connect chain: builds the connected device's entry (type, icon,
 * name). Mode 0 serves the connected-state chain and mode 1 the pinned one; both build the entry
 * the same way.
 */
public final class BluetoothPairRequest implements Callable<BluetoothDeviceEntry> {
    public final BluetoothSession session;
    public final BluetoothDevice device;
    public final int mode;

    public BluetoothPairRequest(BluetoothSession session, BluetoothDevice device, int mode) {
        this.session = session;
        this.device = device;
        this.mode = mode;
    }

    @Override
    public BluetoothDeviceEntry call() {
        return BluetoothDeviceEntry.fromBluetoothDevice(session.host.service, device);
    }
}
