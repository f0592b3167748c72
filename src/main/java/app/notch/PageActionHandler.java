package app.notch;

import java.util.function.IntSupplier;

/**
 * Reports the current entry value of the incoming (kind 0) or ongoing (other kinds) system-call
 * layout. It is read on every call, not cached.
 */
public final class PageActionHandler implements IntSupplier {
    public final NativeCallSession owner;
    public final int kind;

    public PageActionHandler(NativeCallSession owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final int getAsInt() {
        LayoutType type = kind == 0 ? LayoutType.INCOMING_SYSTEM_CALL : LayoutType.ONGOING_SYSTEM_CALL;
        return owner.host.state.expandedSlot(type).visibility;
    }
}
