/*
 * Runnable that reports a fixed Boolean result to a dispatcher and then fails the continuation
 * with a null cause.
 */
package app.notch;

public final class BooleanResultTask implements Runnable{
    public final VoipContinuation completer;
    public final CallbackDispatcher2 callback;
    public final int mode;
    public BooleanResultTask(CallbackDispatcher2 callback, VoipContinuation completer, int mode) {
        this.mode = mode;
        this.callback = callback;
        this.completer = completer;
    }

    @Override
    public final void run() {
        // Mode 0 reports TRUE and any other mode reports FALSE; in both branches the result is
        // delivered before completer.fail(null) runs.
        switch (this.mode){
            case 0:
                callback.onResult(Boolean.TRUE, null);
                completer.fail(null);
                return;
            default:
                callback.onResult(Boolean.FALSE,null);
                completer.fail(null);
        }
    }
}
