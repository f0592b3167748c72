package app.notch;

/**
 * The folds AppHolder.mergeContexts runs to build a child coroutine's context. kind 5 asks
 * whether a context holds any CopyableElement; kinds 6 and 7 rebuild a context, giving each
 * CopyableElement's copy for the child in its place.
 */
public final class ContextFoldOperation implements FoldOperation {
    /** Starting from false: true once a CopyableElement is seen. */
    public static final ContextFoldOperation HAS_COPYABLE = new ContextFoldOperation(2, 5);
    /** Starting from the empty context: the appended context with its copyable elements copied. */
    public static final ContextFoldOperation COPY_APPENDED = new ContextFoldOperation(2, 6);

    /** The number of fold arguments, always 2 (the value so far and the element). */
    public final int arity;
    public final int kind;

    public ContextFoldOperation(int arity, int kind) {
        this.arity = arity;
        this.kind = kind;
    }

    @Override
    public Object apply(Object accumulated, KeyHolder element) {
        if (kind == 5) {
            return (Boolean) accumulated || element instanceof CopyableElement;
        }
        KeyHolder added = element instanceof CopyableElement ? ((CopyableElement) element).copyForChild() : element;
        return ((Transformer) accumulated).then(added);
    }
}
