package app.notch;

public final class SettingSupplier implements ValueSupplier5 {
    public final int kind;
    public final IslandAnimationController source;

    public SettingSupplier(IslandAnimationController source, int kind) {
        this.kind = kind;
        this.source = source;
    }

    /**
     * kind 0 reads the lock-screen preference (default true). kind 1 asks the scene whether the device
     * is locked. Any other kind reads the auto-hide setting.
     */
    public Boolean getSetting() {
        switch (kind) {
            case 0:
                return source.sceneOwner.getPrefBoolean("key_allow_small_notif_in_lock", true);
            case 1:
                return source.sceneOwner.isDeviceLocked();
            default:
                return source.loadAutoHideSetting();
        }
    }

    @Override
    public Object getValue() {
        return getSetting();
    }
}
