package app.notch;

/** Context keys used to mark how a coroutine was started. */
public final class CoroutineKeyHolder {
    /** Present in the context of a coroutine that was started undispatched. */
    public static final ContextKey<KeyHolder> UNDISPATCHED_MARKER = new ContextKey<KeyHolder>() {
        @Override
        public String toString() {
            return "UndispatchedMarker";
        }
    };

    private CoroutineKeyHolder() {
    }
}
