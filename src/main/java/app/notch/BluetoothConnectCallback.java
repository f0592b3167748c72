/*
 * Drives a two-step Bluetooth connect chain, with kind selecting the step. Kinds 0 and 2 receive a
 * readiness flag. If the flag is true and the session reports its pages clear, they start a
 * pair-request task that continues as kind 1 or kind 3. Otherwise they cancel the session's
 * pending work. Kind 3, and any kind outside 0 to 2, handles the device entry the same way kind 1
 * does, starting a result-handler task that finishes in a DeviceConnectCallback. Every step passes
 * on the same request id and device.
 */
package app.notch;

import android.bluetooth.BluetoothDevice;

import java.util.function.Consumer;

public final class BluetoothConnectCallback implements Consumer {
    /**
     * Kinds 0 and 1 form one chain and kinds 2 and 3 the other. Any value outside 0 to 2 runs the
     * default branch.
     */
    public final int kind;
    public final BluetoothSession controller;
    public final long requestId;
    public final BluetoothDevice device;

    public BluetoothConnectCallback(BluetoothSession bluetoothSession, long requestId, BluetoothDevice bluetoothDevice, int kind) {
        this.kind = kind;
        this.controller = bluetoothSession;
        this.requestId = requestId;
        this.device = bluetoothDevice;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                Boolean ready = (Boolean) obj;
                BluetoothSession bluetoothSession = this.controller;
                // If the flag is false or any page is not clear, the pending work is cancelled
                // instead of pairing. This chain checks pages with false; the kind 2 chain checks
                // them with true.
                if (ready.booleanValue() && bluetoothSession.areAllPagesClear(false)) {
                    BluetoothDevice bluetoothDevice = this.device;
                    BluetoothPairRequest bluetoothPairRequest = new BluetoothPairRequest(bluetoothSession, bluetoothDevice, 0);
                    long id = this.requestId;
                    // The continuation of kind 1 receives the result of this pair task as a
                    // BluetoothDeviceEntry.
                    bluetoothSession.startTask(id, bluetoothDevice, bluetoothPairRequest, new BluetoothConnectCallback(bluetoothSession, id, bluetoothDevice, 1));
                    return;
                }
                bluetoothSession.cancelPendingWork();
                return;
            case 1:
                BluetoothDeviceEntry entry = (BluetoothDeviceEntry) obj;
                BluetoothSession bluetoothSession2 = this.controller;
                BluetoothDevice bluetoothDevice2 = this.device;
                BluetoothResultHandler bluetoothResultHandler = new BluetoothResultHandler(bluetoothDevice2, 1);
                long id2 = this.requestId;
                // Both chains use result-handler mode 1. They differ only in the
                // DeviceConnectCallback mode: 0 here and 2 in the default branch.
                bluetoothSession2.startTask(id2, bluetoothDevice2, bluetoothResultHandler, new DeviceConnectCallback(0, id2, bluetoothDevice2, entry, bluetoothSession2));
                return;
            case 2:
                Boolean ready2 = (Boolean) obj;
                BluetoothSession bluetoothSession3 = this.controller;
                bluetoothSession3.getClass();
                if (ready2.booleanValue() && bluetoothSession3.areAllPagesClear(true)) {
                    BluetoothDevice bluetoothDevice3 = this.device;
                    // Pair-request mode 1 marks this chain, against mode 0 in the kind 0 chain.
                    BluetoothPairRequest bluetoothPairRequest2 = new BluetoothPairRequest(bluetoothSession3, bluetoothDevice3, 1);
                    long id3 = this.requestId;
                    bluetoothSession3.startTask(id3, bluetoothDevice3, bluetoothPairRequest2, new BluetoothConnectCallback(bluetoothSession3, id3, bluetoothDevice3, 3));
                    return;
                }
                bluetoothSession3.cancelPendingWork();
                return;
            default:
                BluetoothDeviceEntry entry2 = (BluetoothDeviceEntry) obj;
                BluetoothSession bluetoothSession4 = this.controller;
                bluetoothSession4.getClass();
                BluetoothDevice bluetoothDevice4 = this.device;
                BluetoothResultHandler bluetoothResultHandler2 = new BluetoothResultHandler(bluetoothDevice4, 1);
                long id4 = this.requestId;
                bluetoothSession4.startTask(id4, bluetoothDevice4, bluetoothResultHandler2, new DeviceConnectCallback(2, id4, bluetoothDevice4, entry2, bluetoothSession4));
                return;
        }
    }
}
