/*
 * Timed steps for a download island. Kind 0 starts the host with SourceFactory2 mode 2, and its
 * completion is kind 1, which hides the open-app button. Kind 1 then schedules kind 2 after delay,
 * passing the controller's current byte total as a snapshot. Kind 2 starts SourceFactory2 mode 0
 * only if nothing changed meanwhile, and otherwise aborts the host.
 */
package app.notch;

import android.view.View;

public final class StepRunnable4 implements Runnable {

    public final DownloadIslandController owner;
    public final long delay;
    public final CancellableTask2 host;
    public final int kind;

    public StepRunnable4(DownloadIslandController owner, CancellableTask2 host, long delay, int kind)

    {
        this.kind = kind;
        this.owner = owner;
        this.host = host;
        this.delay = delay;
    }

    /**
     * This constructor builds kind 2 and stores the expected byte total in the delay field.
     */
    public StepRunnable4(DownloadIslandController owner, long delay, CancellableTask2 host) {
        this.kind = 2;
        this.owner = owner;
        this.delay = delay;
        this.host = host;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                DownloadIslandController controller = this.owner;
                SourceFactory2 factory = new SourceFactory2(controller, 2);
                CancellableTask2 host = this.host;
                host.start(factory, new StepRunnable4(controller, host, this.delay, 1));
                return;

            case 1:
                DownloadIslandController controller2 = this.owner;
                DownloadNotificationViews views = controller2.viewBinder;
                if (views != null) {
                    views.openAppButton.setVisibility(View.GONE);
                }
                // The current total is captured now, so kind 2 can tell whether the download
                // changed during the wait.
                long expectedTotal2 = controller2.totalBytes;
                CancellableTask2 input2 = this.host;
                input2.postDelayed(new StepRunnable4(controller2, expectedTotal2, input2), this.delay);
                return;

            default:
                DownloadIslandController controller3 = this.owner;
                long expectedTotal3 = this.delay;
                CancellableTask2 input3 = this.host;
                // Proceeds only if no action is running, the total matches the snapshot and the
                // download slot is still VISIBLE; otherwise the host is aborted with null.
                if (!controller3.actionRunning && controller3.totalBytes == expectedTotal3
                        && controller3.host.state.expandedSlot(LayoutType.DOWNLOAD_UPLOAD).visibility == View.VISIBLE) {
                    input3.start(new SourceFactory2(controller3, 0), new CancelRunnable(input3, 5));
                } else {
                    input3.abort(null);
                }
        }
    }
}
