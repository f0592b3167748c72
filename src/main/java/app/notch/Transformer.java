/*
 * Composable operation that can be bound to a context key, chained and invoked.
 */
package app.notch;

public interface Transformer {
    Transformer bindTo(ContextKey<?> context);

    KeyHolder resolve(ContextKey<?> context);

    Transformer then(Transformer other);

    Object invoke(Object obj, FoldOperation foldOperation);
}
