package app.notch;

import java.util.function.LongSupplier;

public final class TimeoutSupplier implements LongSupplier {
    public final int kind;
    public final Object source;

    public TimeoutSupplier(Object source, int kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final long getAsLong() {
        // Kind 0 returns the helper's disappear duration, or 5000 ms when auto-disappear is off.
        // Any other kind returns the controller's pendingCount.
        switch (this.kind) {
            case 0:
                NotchFeatureHelper helper = (NotchFeatureHelper) this.source;
                if (!helper.isAutoNotchContentDisappear()) {
                    return 5000L;
                }
                return helper.getAutoNotchDisappearDuration();
            default:
                return ((QuickViewController) this.source).pendingCount;
        }
    }
}
