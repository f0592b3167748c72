/*
 * Supplies the visibility state of the expanded call slot, reading the incoming call layout when
 * incoming is set and the ongoing call layout otherwise.
 */
package app.notch;

import java.util.function.IntSupplier;

public final class CallStateSupplier implements IntSupplier {
    public final CallOverlayController owner;
    public final boolean incoming;

    public CallStateSupplier(final CallOverlayController owner, final boolean incoming) {
        this.owner = owner;
        this.incoming = incoming;
    }

    @Override
    public final int getAsInt() {
        final CallOverlayController owner = this.owner;
        final boolean incoming = this.incoming;
        final int state = owner.host.state.expandedSlot(incoming ? LayoutType.INCOMING_OTHER_CALL : LayoutType.ONGOING_OTHER_CALL).visibility;
        return state;
    }
}
