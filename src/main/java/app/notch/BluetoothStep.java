package app.notch;

/**
 * Key of the Bluetooth island's motions; there is one Bluetooth motion at a time.
 */
public enum BluetoothStep {
    BLUETOOTH
}
