/*
 * Picks a handler for createChild by notification type: only DOWNLOAD gets a progress task tied to
 * the download controller, and every other type, null included, goes unchanged to the fallback
 * launcher.
 */
package app.notch;

/**
 * Routes {@code createChild} requests for {@code DOWNLOAD} notifications to
 * {@link DownloadIslandController} and everything else to the wrapped fallback.
 */
public final class DownloadRouter implements TaskLauncher {
    public final TaskLauncher fallback;
    public final DownloadIslandController downloader;

    public DownloadRouter(DownloadIslandController downloadIslandController, TaskLauncher fallback) {
        this.downloader = downloadIslandController;
        this.fallback = fallback;
    }

    @Override
    public final Cancelable createChild(NotificationType type, NotificationRecord5 record, FeatureFlagSupplier flags, ProgressListener2 listener) {
        if (type != NotificationType.DOWNLOAD) {
            return fallback.createChild(type, record, flags, listener);
        }
        DownloadIslandController downloadIslandController = downloader;
        downloadIslandController.getClass();
        CancellableTask2 progressFlow = new CancellableTask2(downloadIslandController, flags, listener);
        // The record reaches the controller only through the posted runner, and the returned flow
        // is the caller's handle for that work.
        progressFlow.post(new TaskRunner(downloadIslandController, record, progressFlow, 16));
        return progressFlow;
    }
}
