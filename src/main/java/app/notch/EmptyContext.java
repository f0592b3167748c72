/*
 * Stateless singleton Transformer that acts as an identity. invoke returns its input unchanged,
 * resolve finds nothing, then yields the other transformer, and bindTo returns this same instance.
 */
package app.notch;

import java.io.Serializable;

public final class EmptyContext implements Transformer, Serializable {
    public static final EmptyContext INSTANCE = new EmptyContext();

    @Override
    public final Object invoke(Object obj, FoldOperation operation) {
        return obj;
    }

    @Override
    public final KeyHolder resolve(ContextKey key) {
        Preconditions.checkParameterNonNull(key, "key");
        return null;
    }

    @Override
    public final Transformer then(Transformer context) {
        // Combining with the empty context yields the other context unchanged, which makes this
        // the neutral element.
        Preconditions.checkParameterNonNull(context, "context");
        return context;
    }

    @Override
    public final int hashCode() {
        return 0;
    }

    @Override
    public final Transformer bindTo(ContextKey key) {
        Preconditions.checkParameterNonNull(key, "key");
        return this;
    }

    @Override
    public final String toString() {
        return "EmptyCoroutineContext";
    }
}
