package app.notch;

/**
 * Starts the island motion for a call and hands back the handle that cancels it.
 */
public interface CallFactory {
    Cancelable createCall(CallbackDispatcher2 callback);
}
