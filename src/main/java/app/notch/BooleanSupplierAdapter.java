/*
 * Wraps one of two GestureSnapshot checks as a BooleanSupplier: kind 0 asks whether the snapshot
 * is the active target, and any other kind asks whether it is attached and valid.
 */
package app.notch;

import java.util.function.BooleanSupplier;

public final class BooleanSupplierAdapter implements BooleanSupplier {
    public final int kind;
    public final GestureSnapshot source;

    public BooleanSupplierAdapter(GestureSnapshot source, int kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override  // java.util.function.BooleanSupplier
    public final boolean getAsBoolean() {
        switch(this.kind) {
            case 0: {
                return this.source.isActiveTarget();
            }
            default: {
                return this.source.isAttachedAndValid();
            }
        }
    }
}
