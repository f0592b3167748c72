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
 * bitmap for the three artwork views (null when missing or recycled), 6 the supplier's value,
 * 8 a page request's appearance colours (posted to AppearanceStep).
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

    public BluetoothResultHandler(WakeRequest request, int kind) {
        this.kind = kind;
        this.target = request;
    }

    public BluetoothResultHandler(PageLifecycle lifecycle, int kind) {
        this.kind = kind;
        this.target = lifecycle;
    }

    public BluetoothResultHandler(IntPair2 colors, int kind) {
        this.kind = kind;
        this.target = colors;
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
            case 5:
                // The single notification's text colour: the text colour of the resolved pair.
                return ((IntPair2) target).second;
            case 6:
                return ((Supplier) target).get();
            case 8: {
                // The appearance I/O step of a page request: the notch and text colours are read
                // off the main thread and handed to AppearanceStep, which checks them on Main.
                PageLifecycle lifecycle = (PageLifecycle) target;
                Exception error = null;
                String notchColor = null;
                String textColor = null;
                try {
                    notchColor = lifecycle.page.preferences.getString("NotchColor", "#000000");
                    textColor = lifecycle.page.preferences.getString("NotchTextColor", "#FFFFFF");
                } catch (RuntimeException e) {
                    error = e;
                }
                lifecycle.page.mainHandler.post(new AppearanceStep(lifecycle, error, notchColor, textColor, 0));
                return null;
            }
            case 9: {
                // The wake step of a queued WakeRequest: whether the screen is already on, read off
                // the main thread, is handed to the request's completion (MultiActionRunnable kind
                // 5), which takes a wake lock only when it is not.
                WakeRequest request = (WakeRequest) target;
                NotificationPlatform owner = request.owner;
                Exception error = null;
                boolean interactive = false;
                try {
                    android.content.Context context = owner.sessionSettings.source.getContext();
                    Object service = context != null ? context.getSystemService(android.content.Context.POWER_SERVICE) : null;
                    interactive = service instanceof android.os.PowerManager && ((android.os.PowerManager) service).isInteractive();
                } catch (RuntimeException e) {
                    error = e;
                }
                MultiActionRunnable done = new MultiActionRunnable(request, error, interactive, 5);
                request.timeoutTask = done;
                owner.mainHandler.post(done);
                return null;
            }
            case 11:
                return ((IslandAnimationController) ((IslandTransitionSession) target).host.targets).geometry.isLandscapeRotation();
            default:
                throw new IllegalStateException("Unknown query kind " + kind);
        }
    }
}
