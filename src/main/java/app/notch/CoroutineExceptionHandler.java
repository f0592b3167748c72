package app.notch;

/** Context element that takes the exceptions a coroutine could not pass on to anyone. */
public interface CoroutineExceptionHandler extends KeyHolder {
    ContextKey<CoroutineExceptionHandler> KEY = new ContextKey<CoroutineExceptionHandler>() {
        @Override
        public String toString() {
            return "CoroutineExceptionHandler";
        }
    };

    void handleException(Transformer context, Throwable exception);
}
