/*
 * Routes a two-argument callback by the kind fixed at construction: kind 0 forwards a coroutine
 * context and runnable to an executor dispatcher, and any other kind applies a CallEvent to a
 * CallOverlayController. An ended call is released from the gesture controller and its handler is
 * told, and if it was the active call every active-call field is reset and the overlay dismissed
 * through the callback. Any other call state cancels pending work and hands the callback to a new
 * VoipContinuation. The remaining paths answer the callback with a null result.
 */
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
    /**
     * Typed as AutoCloseable so one field can carry either the dispatcher or the controller;
     * accept casts it according to kind.
     */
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
                final CallOverlayController controller = (CallOverlayController) this.target;
                final CallEvent event = (CallEvent) o;
                final ResultCallback12 lifecycleCallback = (ResultCallback12) o2;
                CallOverlayController.requireMainThread();
                if (controller.isActive() && event.isValid()) {
                    final String key = event.notification.getKey();
                    if (event.state == VoipState.CALL_ENDED) {
                        final VoipManager gestureController = controller.gestureController;
                        VoipManager.ensureMainThread();
                        gestureController.release(event);
                        final CallHandler listener = event.handler;
                        if (listener instanceof EndableCallHandler) {
                            ((EndableCallHandler) listener).onCallEnded(event);
                        }
                        // Counts as the active call only when the controller has one, the
                        // notification key matches and the ids are equal; only then are the active
                        // fields cleared and the overlay dismissed, with the callback passed on
                        // instead of answered with null below.
                        if (controller.activeCall != null && key.equals(controller.activeKey) && event.id == controller.activeCall.id) {
                            controller.reset();
                            controller.activeCall = null;
                            controller.activeKey = null;
                            controller.windowController.cancelPending();
                            controller.phase = VoipState.UNKNOWN;
                            controller.activeId = 0;
                            controller.activeKeyValue = null;
                            controller.dismissWith(lifecycleCallback);
                            return;
                        }
                        // An ended call that is not the active one still gets a null result, and
                        // no controller state is reset.
                        lifecycleCallback.onResult(null, null);
                        return;
                    }
                    else {
                        controller.cancelPending();
                        // A different call starts a new generation.
                        if (controller.activeCall == null || !key.equals(controller.activeKey) || controller.activeCall.id != event.id) {
                            controller.lastUpdate += 1L;
                        }
                        // From here the continuation owns the callback: it is started with the
                        // event, a FlagSupplier, the dispatch task and a DispatchRunnable5, and
                        // this method returns without answering the callback itself.
                        final VoipContinuation continuation = new VoipContinuation(controller, lifecycleCallback);
                        final DispatchTask5 dispatchTask = new DispatchTask5(controller, event, key, continuation);
                        continuation.start(event, new FlagSupplier(0), dispatchTask, new DispatchRunnable5(continuation, 5), true);
                        return;
                    }
                }
                // Reached when the controller is inactive or the event is invalid; the callback
                // still receives a null result.
                lifecycleCallback.onResult(null, null);
            }
        }
    }
}
