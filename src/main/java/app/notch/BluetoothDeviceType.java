/*
 * Enumerates five Bluetooth device kinds, each tying a preference key, an image key, a
 * display-name string and a varargs list of drawable icons together, so callers read one kind's
 * resources straight from its fields.
 */
package app.notch;

import com.telrevia.cook.R;

public enum BluetoothDeviceType {
    EARBUDS("key_ear_buds_position", "earbudsBluetoothImage", R.string.bluetooth_device_earbuds, R.drawable.ic_earphone, R.drawable.ic_earphone1, R.drawable.ic_earphone2, R.drawable.ic_earphone3, R.drawable.ic_earphone4),
    NECKBANDS("key_neck_bands_position", "neckbandsBluetoothImage", R.string.bluetooth_device_neckband, R.drawable.ic_neckbands, R.drawable.ic_neckbands1, R.drawable.ic_neckbands2, R.drawable.ic_neckbands3, R.drawable.ic_neckbands4),
    HEADPHONE("key_head_phone_position", "headphoneBluetoothImage", R.string.bluetooth_device_headphone, R.drawable.ic_headphone, R.drawable.ic_headphone1, R.drawable.ic_headphone2, R.drawable.ic_headphone3, R.drawable.ic_headphone4),
    SMARTWATCH("key_smart_watch_position", "smartwatchBluetoothImage", R.string.bluetooth_device_smartwatch, R.drawable.ic_smartwatch, R.drawable.ic_smartwatch1, R.drawable.ic_smartwatch2, R.drawable.ic_smartwatch3, R.drawable.ic_smartwatch4),
    SPEAKER("key_speaker_position", "speakerBluetoothImage", R.string.bluetooth_device_speaker, R.drawable.ic_loudspeaker, R.drawable.ic_loudspeaker1, R.drawable.ic_loudspeaker2, R.drawable.ic_loudspeaker3, R.drawable.ic_loudspeaker4);
    
    public final String imageKey;
    /**
     * Icons keep the order written in the constant; every constant here passes five, the base icon
     * first and then variants numbered 1 to 4, so indexes 0 to 4 are valid for all of them.
     */
    public final int[] iconRes;
    public final int nameRes;
    public final String prefKey;

    BluetoothDeviceType(String prefKey, String imageKey, int nameRes, int... iconRes) {
        this.prefKey = prefKey;
        this.imageKey = imageKey;
        this.nameRes = nameRes;
        this.iconRes = iconRes;
    }
}
