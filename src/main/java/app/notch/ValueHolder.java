/*
 * get returns the wrapped value, and clear does nothing, so the value stays.
 */
package app.notch;

/**
 * Immutable Holder wrapping a single value.
 */
public final class ValueHolder implements Holder {

    public final Object value;

    public ValueHolder(Object value) {
        this.value = value;
    }

    @Override
    public Object get() {
        return value;
    }

    @Override
    public void clear() {
    }
}
