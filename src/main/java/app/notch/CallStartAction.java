package app.notch;

import java.util.function.BooleanSupplier;

/** Readiness check of a VoIP continuation: the call event is still the overlay's current call. */
public final class CallStartAction implements BooleanSupplier {
    public final CallOverlayController owner;
    public final CallEvent event;
    public final int kind;

    public CallStartAction(CallOverlayController owner, CallEvent event, int kind) {
        this.owner = owner;
        this.event = event;
        this.kind = kind;
    }

    @Override
    public boolean getAsBoolean() {
        return owner.isCurrent(event);
    }
}
