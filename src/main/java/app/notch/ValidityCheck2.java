/*
 * BooleanSupplier that reports whether an AlarmController is still active and still on the
 * generation captured at construction. Once the controller's generation changes or it goes
 * inactive, it returns false. Both kind values run the same check.
 */
package app.notch;

import java.util.function.BooleanSupplier;

public final class ValidityCheck2 implements BooleanSupplier {
    public final int kind;
    public final AlarmController owner;
    public final long expectedToken;

    public ValidityCheck2(AlarmController owner, long expectedToken, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.expectedToken = expectedToken;
    }

    @Override
    public final boolean getAsBoolean() {
        switch (this.kind) {
            case 0: {
                AlarmController owner = this.owner;
                return owner.isActive() && owner.generation == this.expectedToken;
            }
            default: {
                AlarmController owner = this.owner;
                return owner.isActive() && owner.generation == this.expectedToken;
            }
        }
    }
}
