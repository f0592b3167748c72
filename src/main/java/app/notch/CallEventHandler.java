package app.notch;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.ExecutorCoroutineDispatcher;
import java.util.function.BiConsumer;

/**
 * BiConsumer with two behaviours chosen by kind. 0 dispatches a runnable in a coroutine context on an executor dispatcher,
 * and any other kind handles a CallEvent for a CallOverlayController.
 */
public final class CallEventHandler implements BiConsumer {
    public final int kind;
    public final AutoCloseable target;

    public CallEventHandler(final AutoCloseable target, final int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void accept(Object o, Object o2) {
        switch (this.kind) {
            case 0: {
                CoroutineContext scope = (CoroutineContext) o;
                Runnable runnable = (Runnable) o2;
                ((ExecutorCoroutineDispatcher) this.target).dispatch(scope, runnable);
                break;
            }
            default: {
                final CallOverlayController this0 = (CallOverlayController) this.target;
                final CallEvent e = (CallEvent) o;
                final ResultCallback12 lifecycleCallback = (ResultCallback12) o2;
                // The controller fields below are read and written without locking, so this path
                // relies on the main thread.
                CallOverlayController.requireMainThread();
                // An inactive controller or an invalid event still completes the callback with
                // onResult(null, null). Every path either completes the callback or hands it on.
                if (this0.isActive() && e.isValid()) {
                    final String key = e.notification.getKey();
                    if (e.state == VoipState.CALL_ENDED) {
                        final VoipManager gestureController = this0.gestureController;
                        VoipManager.ensureMainThread();
                        gestureController.release(e);
                        final CallHandler listener = e.handler;
                        if (listener instanceof EndableCallHandler) {
                            ((EndableCallHandler) listener).onCallEnded(e);
                        }
                        // The overlay is torn down only when the ended call is the one shown, with
                        // the same key and the same id. Ending any other call just completes the
                        // callback.
                        if (this0.activeCall != null && key.equals(this0.activeKey) && e.id == this0.activeCall.id) {
                            this0.reset();
                            this0.activeCall = null;
                            this0.activeKey = null;
                            this0.windowController.cancelPending();
                            this0.phase = VoipState.UNKNOWN;
                            this0.activeId = 0;
                            this0.activeKeyValue = null;
                            this0.dismissWith(lifecycleCallback);
                            return;
                        }
                        lifecycleCallback.onResult(null, null);
                        return;
                    }
                    else {
                        // Pending work is cancelled before every new start, whether or not the
                        // call changed.
                        this0.cancelPending();
                        // A different call starts a new generation.
                        if (this0.activeCall == null || !key.equals(this0.activeKey) || this0.activeCall.id != e.id) {
                            this0.lastUpdate += 1L;
                        }
                        final VoipContinuation avoipContinuation = new VoipContinuation(this0, lifecycleCallback);
                        final DispatchTask5 dispatchTask = new DispatchTask5(this0, e, key, avoipContinuation);
                        avoipContinuation.start(e, new FlagSupplier(0), dispatchTask, new DispatchRunnable5(avoipContinuation, 5), true);
                        return;
                    }
                }
                lifecycleCallback.onResult(null, null);
            }
        }
    }
}
