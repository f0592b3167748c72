/*
 * Supplies true while the owner's closed flag is false; both kind values return the same result,
 * so it works as a still-open test.
 */
package app.notch;

import java.util.function.BooleanSupplier;

public final class NegatedFlagSupplier implements BooleanSupplier {

    public final MembershipPromptController owner;
    public final int kind;

    public NegatedFlagSupplier(MembershipPromptController owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public boolean getAsBoolean() { return kind == 0 ? !owner.closed : !owner.closed; }
}
