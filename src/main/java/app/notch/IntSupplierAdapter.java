/*
 * Supplies one of four visibility values from a ViewVisibilityOwner, chosen once by kind, so one
 * class can stand in for four suppliers.
 */
package app.notch;

import java.util.function.IntSupplier;

public final class IntSupplierAdapter implements IntSupplier {
    public final int kind;
    public final ViewVisibilityOwner source;

    public IntSupplierAdapter(ViewVisibilityOwner source, int kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public int getAsInt() {
        switch (this.kind) {
            case 0:
                return this.source.getNotificationReturnVisibility();
            case 1:
                return this.source.getMusicReturnVisibility();
            case 2:
                return this.source.getOngoingOtherCallVisibility();
            // Any kind other than 0, 1 or 2 lands here, negative values included.
            default:
                return this.source.getOngoingSystemCallVisibility();
        }
    }
}
