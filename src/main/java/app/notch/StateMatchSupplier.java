/*
 * Checks that a DisplayController is still in the state captured by expectedValue: it must be
 * active with a matching token, and visible for kind 0 or not visible for any other kind.
 */
package app.notch;

import java.util.function.BooleanSupplier;

public final class StateMatchSupplier implements BooleanSupplier {
    public final int kind;
    public final DisplayController owner;
    public final long expectedValue;

    public StateMatchSupplier(DisplayController owner, long expectedValue, int kind) {
        super();
        this.kind = kind;
        this.owner = owner;
        this.expectedValue = expectedValue;
    }

    @Override  // java.util.function.BooleanSupplier
    public final boolean getAsBoolean() {
        // Example: with expectedValue 7, an active, visible owner whose token is 7 gives true for
        // kind 0 and false for any other kind, while a token of 8 gives false for both.
        switch(this.kind) {
            case 0:
                boolean active = this.owner.isActive();
                if(!active) {
                    return false;
                }

                if(this.owner.visible && this.owner.token == this.expectedValue) {
                    return true;
                }

                return false;
            default:
                if(this.owner.isActive() && !this.owner.visible && this.owner.token == this.expectedValue) {
                    return true;
                }

                return false;
        }
    }
}
