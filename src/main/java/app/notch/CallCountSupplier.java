package app.notch;

import java.util.function.IntSupplier;

/**
 * Supplies a value from the incoming or the ongoing system call layout state, chosen by kind.
 */
public final class CallCountSupplier implements IntSupplier {
    public final int kind;
    public final NativeCallSession owner;

    public CallCountSupplier(NativeCallSession owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final int getAsInt() {
        // Kind 0 reads the incoming system call layout. Every other kind reads the ongoing one.
        switch (kind) {
            case 0:
                return owner.host.state.expandedSlot(LayoutType.INCOMING_SYSTEM_CALL).visibility;
            default:
                return owner.host.state.expandedSlot(LayoutType.ONGOING_SYSTEM_CALL).visibility;
        }
    }
}
