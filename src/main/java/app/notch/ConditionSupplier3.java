/*
 * Adapts a DisablePopups source into a BooleanSupplier that reports source.isCurrentLoad for the
 * limit captured at construction; kind is stored, but every branch makes the same call, so the
 * answer depends only on source and limit.
 */
package app.notch;

import java.util.function.BooleanSupplier;

public final class ConditionSupplier3 implements BooleanSupplier {
    public final int kind;
    public final DisablePopups source;
    public final long limit;

    public ConditionSupplier3(DisablePopups source, long limit, int kind) {
        this.kind = kind;
        this.source = source;
        this.limit = limit;
    }

    @Override
    public final boolean getAsBoolean() {
        switch (kind) {
            case 0:
                return this.source.isCurrentLoad(this.limit);
            case 1:
                return this.source.isCurrentLoad(this.limit);
            default:
                return this.source.isCurrentLoad(this.limit);
        }
    }
}
