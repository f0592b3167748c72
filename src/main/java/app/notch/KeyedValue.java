/*
 * A KeyedElement whose equality and hash code depend only on its FlagState, which starts false.
 */
package app.notch;

public final class KeyedValue extends KeyedElement {
    public final FlagState state = new FlagState(false);

    @Override
    public final boolean equals(Object other) {
        return other == this || other instanceof KeyedValue && ((KeyedValue) other).state.equals(state);
    }

    @Override
    public final int hashCode() {
        return state.hashCode();
    }
}
