/*
 * Builds an ordered, duplicate-free list of Bluetooth devices. It returns an empty list when the
 * monitor reports no Bluetooth permission, when no adapter exists, or when the adapter is off.
 * Otherwise the order is the selected device if requested, then the caller's connected devices,
 * then nearby devices that are bonded and connected, then remaining bonded devices that are
 * connected.
 */
package app.notch;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

public final class DeviceListCallable implements Callable {
    public final BluetoothMonitor helper;
    public final boolean includeSelected;
    public final BluetoothDevice selectedDevice;
    public final ArrayList connectedDevices;
    public final ArrayList nearbyDevices;
    public final int filterMode;

    public DeviceListCallable(BluetoothMonitor monitor, boolean includeSelected, BluetoothDevice selectedDevice, ArrayList connectedDevices, ArrayList nearbyDevices, int filterMode) {
        this.helper = monitor;
        this.includeSelected = includeSelected;
        this.selectedDevice = selectedDevice;
        this.connectedDevices = connectedDevices;
        this.nearbyDevices = nearbyDevices;
        this.filterMode = filterMode;
    }

    @Override
    public Object call() {
        List result;
        BluetoothMonitor monitor = this.helper;
        if (!monitor.hasBluetoothPermission()) {
            // Collections.EMPTY_LIST is immutable, so callers must not add to the result in this
            // case.
            result = Collections.EMPTY_LIST;
        } else {
            BluetoothAdapter bluetoothAdapter;
            BluetoothManager bluetoothManager = monitor.host.context.getSystemService(BluetoothManager.class);
            if (bluetoothManager == null) {
                bluetoothAdapter = null;
            } else {
                bluetoothAdapter = bluetoothManager.getAdapter();
            }
            if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
                result = Collections.EMPTY_LIST;
            } else {
                Set bondedDevices = bluetoothAdapter.getBondedDevices();
                ArrayList devices = new ArrayList();
                if (this.includeSelected) {
                    // This entry skips the null check and the filterMode test, so it comes first
                    // even when filterMode is 3.
                    devices.add(this.selectedDevice);
                }
                int size = this.connectedDevices.size();
                int i = 0;
                while (i < size) {
                    // The duplicate check uses BluetoothDevice.equals, which compares hardware
                    // addresses, so a device reached by two routes appears once.
                    Object obj = this.connectedDevices.get(i);
                    i++;
                    BluetoothDevice bluetoothDevice = (BluetoothDevice) obj;
                    if (!devices.contains(bluetoothDevice)) {
                        devices.add(bluetoothDevice);
                    }
                }
                Iterator it = this.nearbyDevices.iterator();
                while (it.hasNext()) {
                    BluetoothDevice nearbyDevice = (BluetoothDevice) it.next();
                    // With filterMode 3, the selected device is skipped here and in the bonded
                    // pass. It can still enter through includeSelected or connectedDevices.
                    if ((this.filterMode != 3 || !nearbyDevice.equals(this.selectedDevice)) && bondedDevices.contains(nearbyDevice) && BluetoothMonitor.isDeviceConnected(nearbyDevice) && !devices.contains(nearbyDevice)) {
                        devices.add(nearbyDevice);
                    }
                }
                // Bonded devices are added last, picking up connected ones not already found in
                // the nearby list.
                it = bondedDevices.iterator();
                while (it.hasNext()) {
                    BluetoothDevice bondedDevice = (BluetoothDevice) it.next();
                    if ((this.filterMode != 3 || !bondedDevice.equals(this.selectedDevice)) && BluetoothMonitor.isDeviceConnected(bondedDevice) && !devices.contains(bondedDevice)) {
                        devices.add(bondedDevice);
                    }
                }
                result = devices;
            }
        }
        return result;
    }
}
