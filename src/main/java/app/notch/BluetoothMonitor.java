/*
 * Watches Bluetooth connection, bond, adapter and battery broadcasts on the host service and turns
 * each event into a device-list update that runs on the host's single executor. All entry points
 * must run on the main looper. notifyDevice bumps the generation, updates the device store,
 * snapshots the lists into a new DeviceCallbackTask and replaces the previous task. close tears
 * all of this down once.
 */
package app.notch;

import android.bluetooth.BluetoothDevice;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.zentenix.notchscreenview.service.MyAccesibilityService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.concurrent.FutureTask;

public final class BluetoothMonitor implements AutoCloseable {
    /**
     * Raised by every notifyDevice and by close. The value that notifyDevice takes becomes the
     * token given to the task and stored against removed devices.
     */
    public long generation;
    public final NativeScene host;
    public final NotchBinding deviceStore;
    public final BluetoothSession listener;
    /**
     * True when the latest event added a bonded device. While it is true, the next notifyDevice
     * leaves the previous task running instead of cancelling it.
     */
    public boolean pending;
    public final Handler handler;
    public final EventReceiver receiver;
    public final ArrayList deviceQueue;
    public boolean registered;
    public DeviceCallbackTask pendingTask;
    public volatile boolean closed;

    public BluetoothMonitor(NativeScene host, BluetoothSession listener) {
        this.handler = new Handler(Looper.getMainLooper());
        this.deviceQueue = new ArrayList();
        this.deviceStore = new NotchBinding(16);
        this.receiver = new EventReceiver(this, 1);
        checkMainThread();
        this.host = host;
        this.listener = listener;
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.bluetooth.device.action.ACL_CONNECTED");
        filter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
        filter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
        filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        filter.addAction("android.bluetooth.device.action.BATTERY_LEVEL_CHANGED");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            host.service.registerReceiver(receiver, filter, 2);
        } else {
            host.service.registerReceiver(receiver, filter);
        }

        registered = true;
        // If the first update throws, close unregisters the receiver before the exception
        // propagates, so nothing stays registered.
        try {
            notifyDevice(1, null);
        } catch (RuntimeException e) {
            close();
            throw e;
        }
    }

    /**
     * Calls getBatteryLevel reflectively and returns -1 when the method is absent, when the result
     * is not an Integer, or when the call throws.
     */
    public static int readBatteryLevel(BluetoothDevice device) {
        int level = -1;
        try {
            Object o = device.getClass().getMethod("getBatteryLevel").invoke(device);
            if (o instanceof Integer) level = (Integer) o;
        } catch (Exception e) {}
        return level;
    }

    public static boolean isDeviceConnected(BluetoothDevice device) {
        try {
            Object o = device.getClass().getMethod("isConnected").invoke(device);
            return Boolean.TRUE.equals(o);
        } catch (Exception e) {
            return false;
        }
    }

    public static void checkMainThread() {
        Looper looper = Looper.myLooper();
        Looper main = Looper.getMainLooper();
        if (looper != main) {
            throw new IllegalStateException("Bluetooth source requires Main");
        }
    }

    /**
     * True only while not closed, the host reports its service active, and that service is the
     * instance returned by MyAccesibilityService.activeInstance().
     */
    public final boolean isAccessibilityActive() {
        if (!closed) {
            NativeScene host0 = this.host;
            if (host0.isActiveService(host0.service) && host0.service == MyAccesibilityService.activeInstance()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void close() {
        checkMainThread();
        // The closed flag makes repeated calls no-ops. The pending task is cancelled with
        // interruption, queued handler work is dropped, the store is moved under a fresh
        // generation, and the receiver is unregistered at most once.
        if (!closed) {
            closed = true;
            generation++;
            FutureTask future = pendingTask;
            if(null != future) {
                future.cancel(true);;
                pendingTask = null;
            }
            handler.removeCallbacksAndMessages(null);
            deviceQueue.clear();
            NotchBinding store = deviceStore;
            long g = generation + 1;
            generation = g;
            store.moveAll(g);
            if (registered) {
                registered = false;
                host.service.unregisterReceiver(receiver);
            }
        }
    }

    /**
     * Before Android 12 (S) no runtime check is made; from S on, BLUETOOTH_CONNECT must be
     * granted.
     */
    public final boolean hasBluetoothPermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S || this.host.service.checkSelfPermission("android.permission.BLUETOOTH_CONNECT") == PackageManager.PERMISSION_GRANTED;
    }

    public final void notifyDevice(int eventType, BluetoothDevice device) {
        boolean isBondedDevice;
        checkMainThread();
        long token = ++generation;
        if (eventType == 2 && device != null) isBondedDevice = true;
        else isBondedDevice = false;

        DeviceCallbackTask future = pendingTask;

        if (future != null && !pending) {
            future.cancel(true);;
        }

        BluetoothSession listener = this.listener;
        BluetoothSession.assertMainThread();

        // Event type 3 reaches the listener before any permission check: work for the listener's
        // connected device is cancelled, a session on the matching active device is stopped, and
        // auto-restart is rechecked.
        if (eventType == 3) {
            BluetoothDevice boundDevice = listener.connectedDevice;
            if (boundDevice != null && boundDevice.equals(device)) {
                listener.cancelPendingWork();
            }
            if (listener.active) {
                BluetoothDevice activeDevice = listener.activeDevice;
                if(activeDevice != null && activeDevice.equals(device)) {
                    listener.stopSession();
                }
            }
            listener.checkAutoRestart();
        }
        boolean permissionHandled = hasBluetoothPermission();
        ArrayList queue = deviceQueue;
        NotchBinding store = deviceStore;
        if(permissionHandled) {
            // Event type 2 adds the device to the primary set only if it is bonded. Event type 3
            // removes the device and records this call's token for it in the secondary map.
            if (isBondedDevice && device.getBondState() == BluetoothDevice.BOND_BONDED) {
                ((LinkedHashSet) store.primary).add(device);
                isBondedDevice = true;
            } else if (eventType == 3 && device != null) {
                ((LinkedHashSet) store.primary).remove(device);
                ((HashMap) store.secondary).put(device, token);
                isBondedDevice = false;
            } else {
                isBondedDevice = false;
            }
            pending = isBondedDevice;
            // The copies keep the background callable off the live queue and set, which the main
            // thread goes on changing.
            ArrayList pendingDevices = new ArrayList(queue);
            ArrayList allDevices = new ArrayList((LinkedHashSet) store.primary);
            DeviceListCallable callback = new DeviceListCallable(this, isBondedDevice, device, allDevices,  pendingDevices, eventType);
            DeviceCallbackTask deviceCallbackTask = new DeviceCallbackTask(this,callback, token, isBondedDevice, device, eventType);
            pendingTask = deviceCallbackTask;
            host.singleExecutor.execute(deviceCallbackTask);
        } else {
            // Without permission nothing is submitted: the store is moved under this token, and
            // the listener gets an empty list at once on the main thread.
            queue.clear();
            store.moveAll(token);
            listener.onConnectionChanged(1, Collections.EMPTY_LIST);
        }
    }
}
