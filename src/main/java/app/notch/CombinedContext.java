package app.notch;

/**
 * A coroutine context of two or more elements: the context left of the newest element, plus that
 * element. Adding an element whose key is already present replaces the old one.
 */
public final class CombinedContext implements Transformer {
    /** Folds each added element into the context built so far. */
    private static final FoldOperation ADD = (accumulated, element) -> {
        Transformer removed = ((Transformer) accumulated).bindTo(element.getKey());
        return removed == EmptyContext.INSTANCE ? element : new CombinedContext(removed, element);
    };

    public final Transformer left;
    public final KeyHolder element;

    public CombinedContext(Transformer left, KeyHolder element) {
        this.left = left;
        this.element = element;
    }

    /** base with every element of added; an element of added wins over one with the same key. */
    public static Transformer plus(Transformer base, Transformer added) {
        if (added == EmptyContext.INSTANCE) {
            return base;
        }
        return (Transformer) added.invoke(base, ADD);
    }

    @Override
    public KeyHolder resolve(ContextKey key) {
        CombinedContext current = this;
        while (true) {
            KeyHolder found = current.element.resolve(key);
            if (found != null) {
                return found;
            }
            if (!(current.left instanceof CombinedContext)) {
                return current.left.resolve(key);
            }
            current = (CombinedContext) current.left;
        }
    }

    @Override
    public Object invoke(Object initial, FoldOperation operation) {
        return operation.apply(left.invoke(initial, operation), element);
    }

    @Override
    public Transformer bindTo(ContextKey key) {
        if (element.resolve(key) != null) {
            return left;
        }
        Transformer newLeft = left.bindTo(key);
        if (newLeft == left) {
            return this;
        }
        return newLeft == EmptyContext.INSTANCE ? element : new CombinedContext(newLeft, element);
    }

    @Override
    public Transformer then(Transformer other) {
        return plus(this, other);
    }
}
