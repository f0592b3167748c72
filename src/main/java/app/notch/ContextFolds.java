package app.notch;

/** The folds run over a coroutine context to find and install its ThreadElements. */
public final class ContextFolds implements FoldOperation {
    /**
     * Starting from 0: the first ThreadElement found is returned as itself, later ones turn the
     * value into their count (2, 3, ...). Other elements leave it unchanged.
     */
    public static final ContextFolds countAll = new ContextFolds(0);
    /** Starting from a ThreadStateHolder: each ThreadElement installs its state and is recorded. */
    public static final ContextFolds updateState = new ContextFolds(1);
    /** Starting from null: the first ThreadElement, or null when there is none. */
    public static final ContextFolds findOne = new ContextFolds(2);

    public final int kind;

    private ContextFolds(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object accumulated, KeyHolder element) {
        switch (kind) {
            case 0: {
                if (!(element instanceof ThreadElement)) return accumulated;
                int count = accumulated instanceof Integer ? (Integer) accumulated : 1;
                return count == 0 ? element : count + 1;
            }
            case 1: {
                ThreadStateHolder state = (ThreadStateHolder) accumulated;
                if (element instanceof ThreadElement) {
                    ThreadElement threadElement = (ThreadElement) element;
                    state.append(threadElement, threadElement.updateThreadContext(state.context));
                }
                return state;
            }
            default:
                if (accumulated != null) return accumulated;
                return element instanceof ThreadElement ? element : null;
        }
    }
}
