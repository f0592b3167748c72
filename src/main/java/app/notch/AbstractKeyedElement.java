/*
 * An element fixed to one key at construction that resolves only to itself under an equal key, and
 * passes itself to fold operations and context combinations through CallLabels.
 */
package app.notch;

/** Base element that is identified by a fixed key. */
public abstract class AbstractKeyedElement implements KeyHolder {

    public AbstractKeyedElement(ContextKey<?> key) {
        this.key = key;
    }

    public final ContextKey<?> key;

    @Override
    public Transformer bindTo(ContextKey<?> key) {
        return CallLabels.clearIfKeyMatches(this, key);
    }

    @Override
    public KeyHolder resolve(ContextKey<?> key) {
        Preconditions.checkParameterNonNull(key, "key");
        // Keys are compared with Preconditions.objectsEqual, so a distinct but equal key still
        // matches; a mismatch yields null.
        return Preconditions.objectsEqual(getKey(), key) ? this : null;
    }

    @Override
    public final ContextKey<?> getKey() {
        return key;
    }

    @Override
    public final Transformer then(Transformer context) {
        return CallLabels.applyContext(this, context);
    }

    @Override
    public final Object invoke(Object initial, FoldOperation operation) {
        return operation.apply(initial, this);
    }

}
