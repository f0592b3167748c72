package app.notch;

import java.util.function.BooleanSupplier;

/**
 * Kind 0 reports whether the keyguard is locked. Any other kind reads
 * key_allow_small_notif_in_lock, which is true when unset.
 */
public final class NotifSettingSupplier implements BooleanSupplier {
    public final AnimationPair settings;
    public final int kind;

    public NotifSettingSupplier(AnimationPair settings, int kind) {
        super();
        this.kind = kind;
        this.settings = settings;
    }

    @Override  // java.util.function.BooleanSupplier
    public final boolean getAsBoolean() {
        if(this.kind != 0) {
            return this.settings.config.getPrefBoolean("key_allow_small_notif_in_lock", true);
        }

        return this.settings.config.isKeyguardLocked();
    }
}
