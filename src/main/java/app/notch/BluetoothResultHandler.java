package app.notch;

import android.bluetooth.BluetoothDevice;

import java.util.concurrent.Callable;
import java.util.function.Supplier;

/**
 * Background query; kind picks it: 0 and 11 whether the display is in a landscape rotation (for the
 * Bluetooth motion and the island transition resize), 1 the device's battery level (-1 unknown),
 * 6 the supplier's value.
 */
public final class BluetoothResultHandler implements Callable {
    public final int kind;
    public final Object target;

    public BluetoothResultHandler(BluetoothMotionController motion, int kind) {
        this.kind = kind;
        this.target = motion;
    }

    public BluetoothResultHandler(IslandTransitionSession session, int kind) {
        this.kind = kind;
        this.target = session;
    }

    public BluetoothResultHandler(BluetoothDevice device, int kind) {
        this.kind = kind;
        this.target = device;
    }

    public BluetoothResultHandler(Supplier supplier, int kind) {
        this.kind = kind;
        this.target = supplier;
    }

    @Override
    public final Object call() {
        switch (this.kind) {
            case 0:
                return ((IslandAnimationController) ((BluetoothMotionController) target).host.targets).geometry.isLandscapeRotation();
            case 1:
                return BluetoothMonitor.readBatteryLevel((BluetoothDevice) target);
            case 6:
                return ((Supplier) target).get();
            case 11:
                return ((IslandAnimationController) ((IslandTransitionSession) target).host.targets).geometry.isLandscapeRotation();
            default:
                throw new IllegalStateException("Unknown query kind " + kind);
        }
    }
}
