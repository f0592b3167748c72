package app.notch;

import java.util.function.BooleanSupplier;

/**
 * Conditions of the VoIP call overlay its chronometer asks: kind 0 the overlay is active, kind 1
 * the call is incoming, kind 2 the call is ongoing (ongoing or active).
 */
public final class ConditionSupplier4 implements BooleanSupplier {
    public final CallOverlayController owner;
    public final int kind;

    public ConditionSupplier4(CallOverlayController owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public boolean getAsBoolean() {
        switch (kind) {
            case 0:
                return owner.isActive();
            case 1:
                return owner.isActive() && owner.phase == VoipState.INCOMING;
            default:
                return owner.isActive() && (owner.phase == VoipState.ONGOING || owner.phase == VoipState.ACTIVE);
        }
    }
}
