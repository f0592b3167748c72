/*
 * Completes the owner with null whenever a value arrives, ignoring what the value holds. Kinds
 * differ only in the cast: Boolean for kinds 0, 4 and 6 to 9 and the default, Void for kinds 1, 2,
 * 3 and 5.
 */
package app.notch;

import java.util.function.Consumer;

public final class UnitConsumer implements Consumer {

    public final int kind;

    public final ActionState owner;

    public UnitConsumer(ActionState owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void accept(Object value) {
        // The cast runs before complete, so a value of the other type throws ClassCastException
        // and the owner is not completed. A null value passes either cast.
        switch (kind) {
            case 0: { Boolean unit = (Boolean) value; owner.complete(null); break; }
            case 1: { Void unit = (Void) value; owner.complete(null); break; }
            case 2: { Void unit = (Void) value; owner.complete(null); break; }
            case 3: { Void unit = (Void) value; owner.complete(null); break; }
            case 4: { Boolean unit = (Boolean) value; owner.complete(null); break; }
            case 5: { Void unit = (Void) value; owner.complete(null); break; }
            case 6: { Boolean unit = (Boolean) value; owner.complete(null); break; }
            case 7: { Boolean unit = (Boolean) value; owner.complete(null); break; }
            case 8: { Boolean unit = (Boolean) value; owner.complete(null); break; }
            case 9: { Boolean unit = (Boolean) value; owner.complete(null); break; }
            default: { Boolean unit = (Boolean) value; owner.complete(null); break; }
        }
    }
}
