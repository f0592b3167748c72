/*
 * Adapts a ResultCallback12 result for a NativeNotificationProducer: a non-null exception goes to
 * the host's reportError, and the result object is ignored.
 */
package app.notch;

public final class ErrorCallback2 implements ResultCallback12 {
    /**
     * Picks the switch branch, but every case and the default do the same thing, so any int gives
     * identical behaviour.
     */
    public final int kind;
    /**
     * Its host field is where errors are reported.
     */
    public final NativeNotificationProducer owner;

    public ErrorCallback2(NativeNotificationProducer nativeNotificationProducer, int kind) {
        this.kind = kind;
        this.owner = nativeNotificationProducer;
    }

    @Override
    public final void onResult(Object obj, Exception exc) {
        switch (this.kind) {
            case 0:
                NativeNotificationProducer nativeNotificationProducer = this.owner;
                // A null exception means success, and nothing happens.
                if (exc != null) {
                    nativeNotificationProducer.host.reportError(exc);
                }
                return;
            case 1:
                NativeNotificationProducer nativeNotificationProducer2 = this.owner;
                if (exc != null) {
                    nativeNotificationProducer2.host.reportError(exc);
                }
                return;
            case 2:
                NativeNotificationProducer nativeNotificationProducer3 = this.owner;
                if (exc != null) {
                    nativeNotificationProducer3.host.reportError(exc);
                }
                return;
            case 3:
                NativeNotificationProducer nativeNotificationProducer4 = this.owner;
                if (exc != null) {
                    nativeNotificationProducer4.host.reportError(exc);
                }
                return;
            case 4:
                NativeNotificationProducer nativeNotificationProducer5 = this.owner;
                if (exc != null) {
                    nativeNotificationProducer5.host.reportError(exc);
                }
                return;
            case 5:
                NativeNotificationProducer nativeNotificationProducer6 = this.owner;
                if (exc != null) {
                    nativeNotificationProducer6.host.reportError(exc);
                }
                return;
            default:
                NativeNotificationProducer nativeNotificationProducer7 = this.owner;
                if (exc != null) {
                    nativeNotificationProducer7.host.reportError(exc);
                }
                return;
        }
    }
}
