/*
 * A ShapeState that records only whether it is active; it never holds a value, and toString prints
 * Empty{Active} or Empty{New}.
 */
package app.notch;

public final class EmptyState implements ShapeState {
    public final boolean active;

    public EmptyState(boolean active) {
        this.active = active;
    }

    @Override
    public final boolean isActive() {
        return this.active;
    }

    @Override
    public final FixedTrueState getValue() {
        return null;
    }

    @Override
    public final String toString() {
        return "Empty{" + (this.active ? "Active" : "New") + '}';
    }
}
