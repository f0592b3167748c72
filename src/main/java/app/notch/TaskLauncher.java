/*
 * Functional interface that creates a cancellable child task for a notification record.
 */
package app.notch;

@FunctionalInterface
public interface TaskLauncher {
    Cancelable createChild(NotificationType type, NotificationRecord5 item, FeatureFlagSupplier context, ProgressListener2 listener);
}
