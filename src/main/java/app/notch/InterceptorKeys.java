package app.notch;

/** Context keys of the coroutine machinery. */
public final class InterceptorKeys {
    /** The key of a context's InterceptorElement (its dispatcher). */
    public static final ContextKey<InterceptorElement> INTERCEPTOR = new ContextKey<InterceptorElement>() {
        @Override
        public String toString() {
            return "ContinuationInterceptor";
        }
    };

    private InterceptorKeys() {
    }
}
