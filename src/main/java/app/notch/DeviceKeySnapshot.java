package app.notch;

/**
 * The registered device key's id, algorithm and unwrap flag, kept so they can be written back
 * (DeviceKeys.storeDeviceKey) if a key replacement fails.
 */
public final class DeviceKeySnapshot {
    public final String deviceKeyId;
    public final String algorithm;
    public final boolean unwrapIncapable;

    public DeviceKeySnapshot(String deviceKeyId, String algorithm, boolean unwrapIncapable) {
        this.deviceKeyId = deviceKeyId;
        this.algorithm = algorithm;
        this.unwrapIncapable = unwrapIncapable;
    }
}
