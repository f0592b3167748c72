/*
 * Wraps a DeviceListCallable in a FutureTask. When the task completes without being cancelled, it
 * posts a BluetoothDeviceTask to the owning BluetoothMonitor's handler. That task carries the
 * time, secure flag, device and event type captured at construction.
 */
package app.notch;

import android.bluetooth.BluetoothDevice;

import java.util.concurrent.FutureTask;

public final class DeviceCallbackTask extends FutureTask {
    public final boolean secure;
    public final BluetoothMonitor owner;
    public final long timeMillis;
    public final int eventType;
    public final BluetoothDevice device;

    public DeviceCallbackTask(BluetoothMonitor monitor, DeviceListCallable callable, long t, boolean s,
                       BluetoothDevice device, int type) {
        super(callable);
        this.owner = monitor;
        this.timeMillis = t;
        this.secure = s;
        this.device = device;
        this.eventType = type;
    }

    @Override
    public final void done() {
        // FutureTask calls done() after normal completion, an exception or a cancellation; a
        // cancelled task posts nothing.
        if (isCancelled()) {
            return;
        }
        // Posting moves the follow-up work off the worker thread that ran the callable and onto
        // the handler's thread.
        owner.handler.post(new BluetoothDeviceTask(this, timeMillis, secure, device, eventType));
    }
}
