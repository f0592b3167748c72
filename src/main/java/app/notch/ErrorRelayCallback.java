/*
 * Relays a failed Void result from an async call to either a MainThreadSubscriber or the page
 * controller's host. The result value is ignored, a null exception ends the call with no effect,
 * and both kinds take the same steps.
 */
package app.notch;

import java.util.concurrent.CancellationException;

public final class ErrorRelayCallback implements ResultCallback12 {
    public final int kind;
    public final MainThreadSubscriber completer;
    public final ClockPageController owner;

    public ErrorRelayCallback(ClockPageController pageController, MainThreadSubscriber subscriber, int kind) {
        this.kind = kind;
        this.owner = pageController;
        this.completer = subscriber;
    }

    @Override
    public final void onResult(Object obj, Exception exc) {
        Void r2 = (Void) obj;
        switch (this.kind) {
            case 0:
                ClockPageController pageController = this.owner;
                pageController.getClass();
                if (exc != null) {
                    MainThreadSubscriber subscriber = this.completer;
                    // An active subscriber gets every error, cancellation included. Once it is
                    // inactive, non-cancellation errors go to host.reportError and a
                    // CancellationException is dropped without any report.
                    if (subscriber.isActive()) {
                        subscriber.onError(exc);
                        return;
                    } else if (!(exc instanceof CancellationException)) {
                        pageController.host.reportError(exc);
                        return;
                    } else {
                        return;
                    }
                }
                return;
            default:
                ClockPageController pageController2 = this.owner;
                pageController2.getClass();
                if (exc != null) {
                    MainThreadSubscriber subscriber2 = this.completer;
                    // Follows the same routing as kind 0: the active subscriber first, then the
                    // host for anything other than cancellation.
                    if (subscriber2.isActive()) {
                        subscriber2.onError(exc);
                        return;
                    } else if (!(exc instanceof CancellationException)) {
                        pageController2.host.reportError(exc);
                        return;
                    } else {
                        return;
                    }
                }
                return;
        }
    }
}
