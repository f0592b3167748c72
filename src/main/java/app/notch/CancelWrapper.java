/*
 * Cancels one of two kinds of pending work, chosen by mode, and the mode decides how the three
 * object fields are cast. Mode 0 removes a queued notification task from a quick-view controller's
 * handler on the main thread, then cancels the delegate. Any other mode reads the fields as a
 * music island controller, a media session and a progress holder.
 */
package app.notch;

public final class CancelWrapper implements Cancelable {
    public final int mode;
    public final AutoCloseable resource;
    public final Object tag;
    public final Cancelable delegate;

    public CancelWrapper(AutoCloseable resource, Object tag, Cancelable delegate, int mode) {
        this.mode = mode;
        this.resource = resource;
        this.tag = tag;
        this.delegate = delegate;
    }

    @Override
    public final void cancel() {
        switch (this.mode) {
            case 0: {
                QuickViewController controller = (QuickViewController) this.resource;
                // getClass() throws NullPointerException when resource is null, before the
                // main-thread check runs.
                controller.getClass();
                QuickViewController.ensureMainThread();
                controller.handler.removeCallbacks((NotificationTask2) this.tag);
                this.delegate.cancel();
                return;
            }
            default: {
                MusicIslandController controller = (MusicIslandController) this.resource;
                MediaSessionHolder session = (MediaSessionHolder) this.tag;
                AsyncTaskHolder progress = (AsyncTaskHolder) this.delegate;
                controller.getClass();
                // A session that has started and is still current keeps its progress untouched. A
                // stopped current session hands the progress to the icon controller to retire. Any
                // other case, such as a session that never started or was replaced, cancels the
                // progress directly.
                if (!session.hasStarted || !controller.isCurrent(session)) {
                    if (session.hasStopped && controller.isCurrent(session)) {
                        controller.iconController.retireArtwork(progress, controller.currentController);
                        return;
                    }
                    progress.cancel();
                    return;
                }
                return;
            }
        }
    }
}
