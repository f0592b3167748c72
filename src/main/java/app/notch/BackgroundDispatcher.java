/*
 * A single shared DispatchingContext that hands every runnable to the coroutine IO dispatcher with
 * an empty coroutine context.
 */
package app.notch;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.Dispatchers;

public final class BackgroundDispatcher extends DispatchingContext {
    public static final BackgroundDispatcher instance = new BackgroundDispatcher();

    @Override
    public final void dispatch(Transformer transformer, Runnable runnable) {
        // The library's shared IO scheduler.
        Dispatchers.getIO().dispatch(EmptyCoroutineContext.INSTANCE, runnable);
    }
}
