package app.notch;

import java.util.function.BooleanSupplier;

/** Liveness check of an alarm controller's work: true while the controller is active (kind 1). */
public final class NMSCompat implements BooleanSupplier {
    public final AlarmController owner;
    public final int kind;

    public NMSCompat(AlarmController owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final boolean getAsBoolean() {
        return owner.isActive();
    }
}
