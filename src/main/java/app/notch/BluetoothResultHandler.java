package app.notch;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;

import java.util.concurrent.Callable;
import java.util.function.Supplier;

/**
 * Background query; kind picks it: 0 and 11 whether the display is in a landscape rotation (for the
 * Bluetooth motion and the island transition resize), 1 the device's battery level (-1 unknown),
 * 2 whether the album art is the music background (context's "mySmartPreference"), 3 the artwork
 * bitmap for the three artwork views (null when missing or recycled), 6 the supplier's value.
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

    public BluetoothResultHandler(Context context, int kind) {
        this.kind = kind;
        this.target = context;
    }

    public BluetoothResultHandler(Bitmap artwork, int kind) {
        this.kind = kind;
        this.target = artwork;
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
            case 2:
                return ((Context) target).getSharedPreferences("mySmartPreference", 4)
                        .getBoolean("key_album_as_music_bg", false);
            case 3: {
                Bitmap artwork = (Bitmap) target;
                return artwork == null || artwork.isRecycled() ? null : artwork;
            }
            case 6:
                return ((Supplier) target).get();
            case 11:
                return ((IslandAnimationController) ((IslandTransitionSession) target).host.targets).geometry.isLandscapeRotation();
            default:
                throw new IllegalStateException("Unknown query kind " + kind);
        }
    }
}
