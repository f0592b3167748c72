package app.notch;

/**
 * Hooks of the coroutine runtime copy.
 */
public final class RuntimeHooks {
    private RuntimeHooks() {
    }

    /**
     * Marks the undispatched coroutine of the completion chain that must restore the thread context
     * itself. The runtime copy starts no undispatched coroutines, so the chain holds none to mark.
     */
    public static Object updateUndispatchedCompletion(Continuation delegate, Transformer context) {
        return null;
    }
}
