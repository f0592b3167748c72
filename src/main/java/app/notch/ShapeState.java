package app.notch;

/** A state that may not be complete yet: whether it is active, and the list it holds, if any. */
public interface ShapeState {
    boolean isActive();

    FixedTrueState getValue();
}
