/*
 * Reads and changes quick-setting states such as mobile data, Wi-Fi, Bluetooth, dark mode, torch,
 * airplane mode, Do Not Disturb, rotation lock, hotspot, location, ringer and battery saver,
 * selected by the ordinal of a QuickTile. getState turns every failure into an unavailable
 * DeviceState. performAction either changes a setting directly or hands a settings Intent to the
 * dispatcher, and setBrightness writes a manual brightness level. Torch state comes through a
 * camera torch callback registered in the constructor and released in close. getState,
 * performAction, setBrightness and close all call checkUsable, so they must run on the main thread
 * and, apart from a repeated close, before close.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Objects;

public final class DeviceControls implements AutoCloseable {
    public Context context;
    public Runnable callback;
    public CameraManager cameraManager;
    public String cameraId;
    public boolean closed;
    /**
     * True only after registerTorchCallback returned, so close unregisters only a callback that
     * was actually registered.
     */
    public boolean torchRegistered;
    /**
     * Null until a torch state is assigned; while it is null, getState reports torchError for the
     * torch tile. close resets it to null.
     */
    public Boolean torchState;
    /**
     * The reason reported for the torch tile until torchState is set. The constructor replaces it
     * with "ExceptionName: message" when torch setup fails.
     */
    public String torchError = "Torch state not delivered";
    public final TorchModeListener torchCallback = new TorchModeListener(this, 0);

    /**
     * Torch setup uses only the first camera id and requires that camera to report a flash. Any
     * failure along the way, including a missing CameraManager, is caught and kept in torchError,
     * so construction does not fail on devices without a usable torch. Torch callbacks are
     * delivered on the given handler.
     */
    public DeviceControls(AccessibilityService service, Handler handler, Runnable callback) {
        Objects.requireNonNull(service);
        this.context = service.getApplicationContext();
        Objects.requireNonNull(handler);
        this.callback = callback;
        try {
            CameraManager cameras = (CameraManager) requireService(CameraManager.class);
            this.cameraManager = cameras;
            String[] ids = cameras.getCameraIdList();
            if (ids.length == 0) {
                throw new IllegalStateException("No camera");
            }
            this.cameraId = ids[0];
            CameraCharacteristics characteristics = this.cameraManager.getCameraCharacteristics(this.cameraId);
            Boolean hasFlash = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            if (!Boolean.TRUE.equals(hasFlash)) {
                throw new IllegalStateException("First camera has no flash");
            }
            cameras.registerTorchCallback(this.torchCallback, handler);
            this.torchRegistered = true;
        } catch (Exception e) {
            this.torchError = e.getClass().getSimpleName() + ": " + e.getMessage();
        }
    }

    /**
     * A second close returns before checkUsable, so repeated calls are silent on any thread. The
     * first close made off the main thread throws and leaves the instance open.
     */
    @Override
    public final void close() {
        if (this.closed) {
            return;
        }
        checkUsable();
        this.closed = true;
        // The finally block drops every reference even if unregistering throws, so the instance
        // stays closed and unusable afterwards.
        try {
            if (this.torchRegistered) {
                this.cameraManager.unregisterTorchCallback(this.torchCallback);
            }
        } finally {
            this.torchRegistered = false;
            this.callback = null;
            this.context = null;
            this.cameraManager = null;
            this.cameraId = null;
            this.torchState = null;
        }
    }

    /**
     * Never throws. Any failure, including a wrong thread or a closed instance, becomes a failed
     * DeviceState with "ExceptionName: message".
     */
    public final DeviceState getState(QuickTile tile) {
        try {
            checkUsable();
            switch (tile.ordinal()) {
                case 0:
                    return new DeviceState(((TelephonyManager) requireService(TelephonyManager.class)).isDataEnabled());
                case 1:
                    return new DeviceState(((WifiManager) requireService(WifiManager.class)).isWifiEnabled());
                case 2: {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                            && this.context.checkSelfPermission("android.permission.BLUETOOTH_CONNECT") != 0) {
                        throw new SecurityException("BLUETOOTH_CONNECT denied");
                    }
                    BluetoothAdapter bluetooth = ((BluetoothManager) requireService(BluetoothManager.class)).getAdapter();
                    if (bluetooth == null) {
                        throw new IllegalStateException("No Bluetooth adapter");
                    }
                    return new DeviceState(bluetooth.isEnabled());
                }
                case 3:
                    // Masks the night bits of uiMode (0x30, UI_MODE_NIGHT_MASK) and compares them
                    // with 32 (UI_MODE_NIGHT_YES), so dark mode counts as on only when night mode
                    // is explicitly set.
                    return new DeviceState((this.context.getResources().getConfiguration().uiMode & 0x30) == 32);
                case 4:
                    if (this.torchState != null) {
                        return new DeviceState(this.torchState.booleanValue());
                    }
                    return new DeviceState(this.torchError);
                case 5:
                    // Settings.Global.getInt without a default throws SettingNotFoundException
                    // when the key is absent. The catch below turns that into an unavailable
                    // state.
                    return new DeviceState(Settings.Global.getInt(this.context.getContentResolver(), "airplane_mode_on") == 1);
                case 6: {
                    NotificationManager dndManager = this.context.getSystemService(NotificationManager.class);
                    // A missing manager or missing policy access reports off, not unavailable.
                    // Filters 2, 3 and 4 (priority, none, alarms) count as Do Not Disturb on, and
                    // 1 (all) or any other value counts as off.
                    if (dndManager != null && dndManager.isNotificationPolicyAccessGranted()) {
                        int filter = dndManager.getCurrentInterruptionFilter();
                        return new DeviceState(filter == 2 || filter == 3 || filter == 4);
                    }
                    return new DeviceState(false);
                }
                case 7:
                    // Reported as enabled when auto-rotation is 0, so this tile is on while
                    // rotation is locked.
                    return new DeviceState(Settings.System.getInt(this.context.getContentResolver(), "accelerometer_rotation") == 0);
                case 8: {
                    // isWifiApEnabled is called by reflection. A missing method or an invocation
                    // error lands in the catch below, while a non-Boolean result gets its own
                    // message.
                    Object method = ((WifiManager) requireService(WifiManager.class))
                            .getClass()
                            .getMethod("isWifiApEnabled")
                            .invoke(requireService(WifiManager.class));
                    if (!(method instanceof Boolean)) {
                        return new DeviceState("Hotspot state unavailable");
                    }
                    return new DeviceState(((Boolean) method).booleanValue());
                }
                case 9: {
                    LocationManager locationManager = (LocationManager) requireService(LocationManager.class);
                    boolean enabled;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        enabled = locationManager.isLocationEnabled();
                    } else {
                        enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                    }
                    return new DeviceState(enabled);
                }
                case 10:
                    // Ringer mode 0 is silent and 1 is vibrate, so tiles 10 and 11 report those
                    // two modes.
                    return new DeviceState(getAudioManager().getRingerMode() == 0);
                case 11:
                    return new DeviceState(getAudioManager().getRingerMode() == 1);
                case 12:
                    return new DeviceState(((PowerManager) requireService(PowerManager.class)).isPowerSaveMode());
                default:
                    throw new IllegalArgumentException("Unknown original tool");
            }
        } catch (Exception e) {
            return new DeviceState(e.getClass().getSimpleName() + ": " + e.getMessage());
        }
    }

    /**
     * Tiles that change a setting directly read the current state through getStateOrThrow, so an
     * unavailable state throws IllegalStateException with its reason instead of toggling blindly.
     * Tiles that only open a screen hand an Intent to clear.accept and return.
     */
    public final void performAction(QuickTile tile, CallbackDispatcher clear) throws CameraAccessException {
        int targetMode;
        checkUsable();
        switch (tile.ordinal()) {
            case 0:
                clear.accept(settingsIntent("android.settings.panel.action.INTERNET_CONNECTIVITY"));
                return;
            case 1:
                // From Android Q onward the Wi-Fi panel is opened; only older versions toggle the
                // radio directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    clear.accept(settingsIntent("android.settings.panel.action.WIFI"));
                    return;
                }
                ((WifiManager) requireService(WifiManager.class)).setWifiEnabled(!getStateOrThrow(tile).enabled);
                return;
            case 2: {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    clear.accept(new Intent("android.settings.BLUETOOTH_SETTINGS").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    return;
                }
                boolean ok;
                try {
                    BluetoothAdapter bluetooth = ((BluetoothManager) requireService(BluetoothManager.class)).getAdapter();
                    if (bluetooth == null) {
                        throw new IllegalStateException("No Bluetooth adapter");
                    }
                    // A false return from enable or disable is raised after the try. Any exception
                    // inside the try falls back to opening Bluetooth settings.
                    ok = bluetooth.isEnabled() ? bluetooth.disable() : bluetooth.enable();
                } catch (Exception e) {
                    clear.accept(settingsIntent("android.settings.BLUETOOTH_SETTINGS"));
                    return;
                }
                if (!ok) {
                    throw new IllegalStateException("Bluetooth enable/disable returned false");
                }
                break;
            }
            case 3:
                clear.accept(settingsIntent("android.settings.DISPLAY_SETTINGS"));
                return;
            case 4:
                // Toggles the torch on the first camera. If no torch state has arrived yet,
                // getStateOrThrow throws with torchError before setTorchMode is reached.
                this.cameraManager.setTorchMode(this.cameraId, !getStateOrThrow(tile).enabled);
                return;
            case 5:
                clear.accept(settingsIntent("android.settings.AIRPLANE_MODE_SETTINGS"));
                return;
            case 6:
                try {
                    NotificationManager dndManager = this.context.getSystemService(NotificationManager.class);
                    if (dndManager != null) {
                        // Do Not Disturb on switches to filter 1 and off switches to filter 3. A
                        // missing manager is ignored, and any exception opens policy access settings.
                        dndManager.setInterruptionFilter(getStateOrThrow(tile).enabled ? 1 : 3);
                        return;
                    }
                    break;
                } catch (Exception e) {
                    clear.accept(settingsIntent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS));
                    return;
                }
            case 7:
                // Without write-settings permission, the manage-write-settings screen for this app
                // is opened instead.
                if (!Settings.System.canWrite(this.context)) {
                    clear.accept(manageWriteSettingsIntent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    return;
                }
                // The tile is on while rotation is locked, so writing 1 when it is on unlocks
                // rotation and writing 0 when it is off locks it.
                if (!Settings.System.putInt(this.context.getContentResolver(), "accelerometer_rotation",
                        getStateOrThrow(tile).enabled ? 1 : 0)) {
                    throw new IllegalStateException("Rotation write returned false");
                }
                break;
            case 8:
                clear.accept(new Intent("android.intent.action.MAIN").addCategory("android.intent.category.LAUNCHER")
                        .setComponent(new ComponentName("com.android.settings", "com.android.settings.TetherSettings"))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return;
            case 9:
                clear.accept(settingsIntent("android.settings.LOCATION_SOURCE_SETTINGS"));
                return;
            case 10:
            case 11: {
                // Example: MUTE with ringer 2 (normal) targets 0, and from 0 or 1 it targets 2.
                // The other tile goes from 1 to 2, and from 0 or 2 to 1. The mode is read back
                // after the write, and a mismatch throws.
                int ringerMode = getAudioManager().getRingerMode();
                if (tile == QuickTile.MUTE) {
                    targetMode = ringerMode == 2 ? 0 : 2;
                } else {
                    targetMode = ringerMode == 1 ? 2 : 1;
                }
                getAudioManager().setRingerMode(targetMode);
                if (getAudioManager().getRingerMode() != targetMode) {
                    throw new IllegalStateException("Ringer mode did not change");
                }
                break;
            }
            case 12:
                clear.accept(new Intent("android.settings.BATTERY_SAVER_SETTINGS").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return;
            default:
                throw new IllegalArgumentException("Unknown original tool");
        }
    }

    /**
     * Writes manual brightness mode 0 first, then the clamped level; for example, 300 becomes 255
     * and -5 becomes 0. Because of the ||, the level is not written when the mode write fails.
     */
    public final void setBrightness(int brightness, CallbackDispatcher clear) {
        checkUsable();
        if (!Settings.System.canWrite(this.context)) {
            clear.accept(manageWriteSettingsIntent());
            return;
        }
        int clamped = Math.max(0, Math.min(255, brightness));
        if (!Settings.System.putInt(this.context.getContentResolver(), "screen_brightness_mode", 0)
                || !Settings.System.putInt(this.context.getContentResolver(), "screen_brightness", clamped)) {
            throw new IllegalStateException("Brightness write returned false");
        }
    }

    /**
     * The thread check comes first, so an off-thread call on a closed instance reports the thread
     * rather than the closed state.
     */
    public final void checkUsable() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Main thread required");
        }
        if (this.closed) {
            throw new IllegalStateException("Quick system actions closed");
        }
    }

    public final AudioManager getAudioManager() {
        return (AudioManager) requireService(AudioManager.class);
    }

    public final DeviceState getStateOrThrow(QuickTile tile) {
        DeviceState state = getState(tile);
        if (!state.available) {
            throw new IllegalStateException(state.reason);
        }
        return state;
    }

    /**
     * Turns a null system service into IllegalStateException "Missing <SimpleName>". Inside
     * getState this becomes an unavailable state; from performAction and setBrightness it
     * propagates.
     */
    public final Object requireService(Class<?> type) {
        Object service = this.context.getSystemService(type);
        if (service == null) {
            throw new IllegalStateException("Missing " + type.getSimpleName());
        }
        return service;
    }

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK (268435456) and FLAG_ACTIVITY_CLEAR_TOP (67108864), which lets
     * the activity start from the service's non-activity context.
     */
    public static Intent settingsIntent(String action) {
        return new Intent(action).addFlags(268435456 | 67108864);
    }

    /**
     * The package: URI makes the permission screen open for this app's own entry.
     */
    public final Intent manageWriteSettingsIntent() {
        return settingsIntent("android.settings.action.MANAGE_WRITE_SETTINGS")
                .setData(Uri.parse("package:" + this.context.getPackageName()));
    }
}
