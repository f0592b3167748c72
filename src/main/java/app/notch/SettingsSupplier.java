package app.notch;

import java.util.function.Supplier;

public final class SettingsSupplier implements Supplier {
    public final int mode;
    public final NativeWindowOwner owner;

    public SettingsSupplier(NativeWindowOwner owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final Object get() {
        switch (mode) {
            case 0:
                // getClass() here only forces a null check on owner before the static field is
                // read.
                owner.getClass();
                return NativeWindowOwner.cachedSupport;
            default:
                return owner.notchMode;
        }
    }
}
