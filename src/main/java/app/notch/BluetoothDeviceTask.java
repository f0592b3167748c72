/*
 * Updates a Bluetooth device list and battery readout, in two forms picked by whether a session is
 * passed in. In the battery form, run reads one device's battery level on whatever thread runs the
 * task. It then posts the result to the session's main handler, which shows it only if the session
 * still matches. In the scanner form, run takes the device list from the DeviceCallbackTask and
 * rewrites the monitor's shared deviceQueue. It then sends the listener session a status code and
 * an unmodifiable copy of the list.
 */
package app.notch;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

public final class BluetoothDeviceTask implements Runnable {
    public final boolean enabled;
    public final BluetoothDevice device;
    public final int state;
    /**
     * In the scanner form this is compared with the monitor's generation to detect a stale task;
     * in the battery form it holds the session epoch captured at creation.
     */
    public final long timestamp;
    public final DeviceCallbackTask scanner;
    /** Set by the battery form only (the Bluetooth page came to the front). */
    public final BluetoothSession session;

    /**
     * Scanner form: session stays null, which is what makes run take the scanner path.
     */
    public BluetoothDeviceTask(DeviceCallbackTask deviceCallbackTask, long timestamp, boolean enabled, BluetoothDevice bluetoothDevice, int state) {
        this.scanner = deviceCallbackTask;
        this.timestamp = timestamp;
        this.enabled = enabled;
        this.device = bluetoothDevice;
        this.state = state;
        this.session = null;
    }

    /**
     * Battery form (state 1, CallbackDispatcher4): reads the device's battery level off the main
     * thread, then shows it on the small page while the session is still at the same epoch and
     * device.
     */
    public BluetoothDeviceTask(BluetoothSession session, BluetoothDevice bluetoothDevice, long epoch, int state) {
        this.scanner = null;
        this.session = session;
        this.device = bluetoothDevice;
        this.timestamp = epoch;
        this.state = state;
        // The battery path never reads this flag; only the scanner path's stale branch does.
        this.enabled = true;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The battery path returns before any scanner field is touched, since scanner is null in
        // this form.
        if (this.session != null) {
            BluetoothSession session = this.session;
            BluetoothDevice device = this.device;
            long epoch = this.timestamp;
            int level = BluetoothMonitor.readBatteryLevel(device);
            session.mainHandler.post(() -> {
                // Checked again on the main thread, so a reading is dropped if the session closed,
                // its epoch moved on or its active device changed during the read; a negative
                // level counts as no reading.
                if (!session.closed && session.epoch == epoch && session.activeDevice == device && level >= 0) {
                    session.views.setSmallBatteryText(level);
                }
            });
            return;
        }
        boolean isStale;
        DeviceCallbackTask deviceCallbackTask = this.scanner;
        BluetoothMonitor bluetoothMonitor = deviceCallbackTask.owner;
        long generation = bluetoothMonitor.generation;
        BluetoothSession bluetoothPanel = bluetoothMonitor.listener;
        ArrayList devices = bluetoothMonitor.deviceQueue;
        long timestamp = this.timestamp;
        // Stale means the monitor's generation moved after this task was built; a stale task may
        // only reorder the queue, never replace it or compute a new status.
        if (timestamp != generation) {
            isStale = true;
        } else {
            isStale = false;
        }
        // While this check fails nothing is changed or reported, not even on error.
        if (!bluetoothMonitor.isAccessibilityActive()) {
            return;
        }
        NotchBinding notchBinding = bluetoothMonitor.deviceStore;
        BluetoothDevice bluetoothDevice = this.device;
        int status = 0;
        if (isStale) {
            // A stale task created with enabled false is simply dropped.
            if (!this.enabled) {
                return;
            }
            Long lastSeen = (Long) ((HashMap) notchBinding.secondary).get(bluetoothDevice);
            // A stale task also needs the device in the store's primary set and no secondary
            // timestamp newer than its own, e.g. timestamp 5 with lastSeen 7 returns here.
            if (!((LinkedHashSet) notchBinding.primary).contains(bluetoothDevice) || (lastSeen != null && lastSeen > timestamp)) {
                return;
            }
        }
        try {
            // Any exception from here on goes to the catch, which empties the queue and reports
            // status 1 with an empty list.
            List list = (List) deviceCallbackTask.get();
            if (isStale) {
                // Move the reported device to the front of the queue.
                ArrayList reordered = new ArrayList();
                reordered.add(bluetoothDevice);
                int size = devices.size();
                int index = 0;
                while (index < size) {
                    Object item = devices.get(index);
                    index++;
                    BluetoothDevice other = (BluetoothDevice) item;
                    if (!other.equals(bluetoothDevice)) {
                        reordered.add(other);
                    }
                }
                devices.clear();
                devices.addAll(reordered);
                bluetoothPanel.onConnectionChanged(2, Collections.unmodifiableList(new ArrayList(devices)));
                return;
            }
            devices.clear();
            devices.addAll(list);
            // Fresh path: the queue is replaced wholesale by the callback task's result before the
            // status is worked out.
            BluetoothManager bluetoothManager = bluetoothMonitor.host.context.getSystemService(BluetoothManager.class);
            BluetoothAdapter adapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
            // The task's own state is used unless permission is held, an adapter exists and it is
            // switched off; then the store's entries are moved with this timestamp and status
            // becomes 4.
            if (!bluetoothMonitor.hasBluetoothPermission() || adapter == null || adapter.isEnabled()) {
                status = this.state;
            } else {
                notchBinding.moveAll(timestamp);
                status = 4;
            }
            // Status 2 needs the device to be in the new list; otherwise it drops to 1.
            if (status == 2 && (bluetoothDevice == null || !devices.contains(bluetoothDevice))) {
                status = 1;
            }
            // The listener gets a copy, so later edits to the shared queue do not show through.
            bluetoothPanel.onConnectionChanged(status, Collections.unmodifiableList(new ArrayList(devices)));
        } catch (Exception exception) {
            devices.clear();
            bluetoothPanel.reportError(exception);
            bluetoothPanel.onConnectionChanged(1, Collections.EMPTY_LIST);
        }
    }
}
