/*
 * Forwards failures to a NotificationPageManager and tags each by the kind set at construction: 0
 * reports as "action-refresh" and any other value as "hide-continuation".
 */
package app.notch;

import java.util.concurrent.CancellationException;

public final class ErrorReportingCallback implements ResultCallback12 {
    public final int kind;
    public final NotificationPageManager owner;

    public ErrorReportingCallback(NotificationPageManager owner3, int kind2) {
        this.kind = kind2;
        this.owner = owner3;
    }

    @Override
    public final void onResult(Object object, Exception exception) {
        switch (this.kind) {
            case 0:
                // A null exception means success, and a CancellationException counts as a normal
                // cancel, so neither is reported.
                if (exception != null && !(exception instanceof CancellationException)) {
                    this.owner.reportFailure("action-refresh", exception);
                }
                return;
            default:
                if (exception != null && !(exception instanceof CancellationException)) {
                    this.owner.reportFailure("hide-continuation", exception);
                }
                return;
        }
    }
}
