/*
 * Adapts a plain Executor into a dispatcher: dispatch hands each block to the executor, and close
 * shuts it down only when it is an ExecutorService. A rejected task cancels the context's
 * CancelHandle and is re-dispatched on ThemeDefaults.FALLBACK_DISPATCHER, so the block still runs.
 * Equality and hashing use executor identity, so two dispatchers over the same executor are equal.
 */
package app.notch;

import java.lang.reflect.Method;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public final class ExecutorDispatcher extends ExecutorDispatcherBase implements Marker {

    public final Executor executor;

    public ExecutorDispatcher(Executor executor) {
        this.executor = executor;
        Method method = ExecutorReflection.removeOnCancelPolicy;
        // Turns on the remove-on-cancel policy of scheduled executors when the reflective method is available.
        try {
            // Only ScheduledThreadPoolExecutor instances are touched. When the method is missing,
            // the policy is left as it is. Any error from the reflective call is swallowed, so
            // construction does not fail because of it.
            ScheduledThreadPoolExecutor scheduledExecutor = executor instanceof ScheduledThreadPoolExecutor ? (ScheduledThreadPoolExecutor) executor : null;
            if (scheduledExecutor != null) {
                Method removeOnCancel = ExecutorReflection.removeOnCancelPolicy;
                if (removeOnCancel != null) {
                    removeOnCancel.invoke(scheduledExecutor, Boolean.TRUE);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public final void close() {
        Executor executor = this.executor;
        ExecutorService executorService = executor instanceof ExecutorService ? (ExecutorService) executor : null;
        if (executorService != null) {
            executorService.shutdown();
        }
    }

    @Override
    public final boolean equals(Object obj) {
        // The reference comparison matches the identityHashCode used by hashCode.
        return obj instanceof ExecutorDispatcher && ((ExecutorDispatcher) obj).executor == this.executor;
    }

    @Override
    public final void dispatch(Transformer coroutineContext, Runnable block) {
        try {
            this.executor.execute(block);
        } catch (RejectedExecutionException e) {
            // The CancellationException keeps the RejectedExecutionException as its cause.
            // Cancelling is skipped when the context holds no handle under CoroutineKey.KEY.
            CancellationException cancellationException = new CancellationException("The task was rejected");
            cancellationException.initCause(e);
            CancelHandle cancelHandle = (CancelHandle) coroutineContext.get(CoroutineKey.KEY);
            if (cancelHandle != null) {
                cancelHandle.cancel(cancellationException);
            }
            ThemeDefaults.FALLBACK_DISPATCHER.dispatch(coroutineContext, block);
        }
    }

    @Override
    public final int hashCode() {
        return System.identityHashCode(this.executor);
    }

    @Override
    public final String toString() {
        return this.executor.toString();
    }
}
