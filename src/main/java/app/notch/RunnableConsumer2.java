/*
 * Wraps a Runnable as a Consumer that ignores the value it receives apart from a type check chosen
 * by kind. Kind 1 expects an EmptyMarker, kind 3 a Boolean, and every other kind a Void. A value
 * of the wrong type throws ClassCastException before the action runs. null passes any cast.
 */
package app.notch;

import java.util.function.Consumer;

public final class RunnableConsumer2 implements Consumer {
    public final int kind;
    public final Runnable action;

    public RunnableConsumer2(int kind, Runnable runnable) {
        this.kind = kind;
        this.action = runnable;
    }

    @Override
    public final void accept(Object value) {
        // A Void cast passes only null, so every kind except 1 and 3 in effect requires a null
        // value.
        switch (this.kind) {
            case 0:
                Void ignored = (Void) value;
                this.action.run();
                return;
            case 1:
                EmptyMarker wrapper = (EmptyMarker) value;
                this.action.run();
                return;
            case 2:
                Void ignored2 = (Void) value;
                this.action.run();
                return;
            case 3:
                Boolean bool = (Boolean) value;
                this.action.run();
                return;
            case 4:
                Void ignored3 = (Void) value;
                this.action.run();
                return;
            case 5:
                Void ignored4 = (Void) value;
                this.action.run();
                return;
            case 6:
                Void ignored5 = (Void) value;
                this.action.run();
                return;
            case 7:
                Void ignored6 = (Void) value;
                this.action.run();
                return;
            default:
                Void ignored7 = (Void) value;
                this.action.run();
                return;
        }
    }
}
