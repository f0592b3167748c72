/*
 * Asks the controller reached through owner.owner one of two questions about the same call event,
 * shouldShowCall when foreground is true and isVisibleOnLock otherwise, and returns the answer
 * boxed as the Callable result.
 */
package app.notch;

import java.util.concurrent.Callable;

public final class ConditionalCall implements Callable {

    public final VoipContinuation owner;
    public final boolean foreground;
    public final CallEvent request;

    public ConditionalCall(VoipContinuation owner, boolean foreground, CallEvent request) {
        this.owner = owner;
        this.foreground = foreground;
        this.request = request;
    }

    @Override
    public Object call() {
        CallOverlayController foregroundHost = owner.owner;
        return foreground
                ? foregroundHost.shouldShowCall(request)
                : foregroundHost.isVisibleOnLock(request);
    }
}
