package app.notch;

import android.bluetooth.BluetoothDevice;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;

/**
 * Background work of a Bluetooth session. Built with a device list, it reads the first device's
 * entry and battery level into a BluetoothUpdate (null for an empty list). Built with a session
 * id, it runs the given work only while that id is still the session's.
 */
public final class Callable2 implements Callable<Object> {
    public final BluetoothSession session;
    public final List<BluetoothDevice> devices;
    public final Callable<?> work;
    public final long token;

    public Callable2(BluetoothSession session, long idTag, Callable<?> work) {
        this.session = session;
        this.token = idTag;
        this.work = work;
        this.devices = null;
    }

    public Callable2(BluetoothSession session, List<BluetoothDevice> devices, long stateVersion) {
        this.session = session;
        this.devices = devices;
        this.token = stateVersion;
        this.work = null;
    }

    @Override
    public Object call() throws Exception {
        if (devices == null) {
            // sessionId is volatile; a newer query makes this one stale before it starts.
            if (session.sessionId != token) {
                throw new CancellationException("Bluetooth query superseded");
            }
            return work.call();
        }
        if (session.closed || session.stateVersion != token) {
            throw new CancellationException("Bluetooth connection state superseded");
        }
        if (devices.isEmpty()) {
            return null;
        }
        BluetoothDevice device = devices.get(0);
        BluetoothDeviceEntry entry = BluetoothDeviceEntry.fromBluetoothDevice(session.host.service, device);
        return new BluetoothUpdate(device, entry, BluetoothMonitor.readBatteryLevel(device));
    }
}
