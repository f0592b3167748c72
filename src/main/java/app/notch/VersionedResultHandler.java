/*
 * Passes a failure back to FaceUnlockController only while the controller is active, its
 * episodeToken still equals the captured version, and the exception is non-null and not a
 * cancellation. Both kind branches run the same check.
 */
package app.notch;

import java.util.concurrent.CancellationException;

public final class VersionedResultHandler implements CallCallback {
    public final FaceUnlockController owner;
    public final long expectedVersion;
    public final int kind;

    public VersionedResultHandler(FaceUnlockController owner, long expectedVersion, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.expectedVersion = expectedVersion;
    }

    @Override
    public final void onResult(Object result, Exception exception) {
        int kind = this.kind;
        // A non-null, non-Void result would throw ClassCastException here.
        Void value = (Void) result;
        switch (kind) {
            case 0:
                FaceUnlockController controller = owner;
                // Example: a callback created at version 4 ignores a failure that arrives after
                // the controller has moved to episode 5.
                if (controller.isActive()
                        && expectedVersion == controller.episodeToken
                        && exception != null
                        && !(exception instanceof CancellationException)) {
                    controller.handleFailure(exception);
                }
                break;
            default:
                controller = owner;
                if (controller.isActive()
                        && expectedVersion == controller.episodeToken
                        && exception != null
                        && !(exception instanceof CancellationException)) {
                    controller.handleFailure(exception);
                }
                break;
        }
    }
}
