/*
 * Starts one of four download island tasks for a completion adapter, chosen by kind, and returns a
 * Cancelable for it.
 */
package app.notch;

public final class SourceFactory2 implements ResultFactory {
    public final int kind;
    public final DownloadIslandController owner;

    public SourceFactory2(DownloadIslandController downloadIslandController, int i) {
        this.kind = i;
        this.owner = downloadIslandController;
    }

    @Override
    public final Cancelable create(CompletionAdapter completionAdapter) {
        switch (this.kind) {
            case 0:
                // Kind 0: getClass throws NullPointerException on a null owner, then the main
                // thread is checked. The adapter is wrapped in a CancellableTask2 guarded by
                // ConditionCheck mode 8, ChargeTask mode 7 runs only while that task is active,
                // and CancelAction4 mode 0 is returned as the handle.
                DownloadIslandController downloadIslandController = this.owner;
                downloadIslandController.getClass();
                DownloadIslandController.ensureMainThread();
                CancellableTask2 cancellableTask2 = new CancellableTask2(downloadIslandController, new ConditionCheck(downloadIslandController, 8), completionAdapter);
                cancellableTask2.runIfActive(new ChargeTask(downloadIslandController, cancellableTask2, 7));
                return new CancelAction4(downloadIslandController, cancellableTask2, 0);
            case 1:
                DownloadIslandController downloadIslandController2 = this.owner;
                // Kind 1 builds an AuthorityNode over the host and the current downloadLayout,
                // then submits a prefs read whose ReaderCallback reports to the request. The
                // request itself is the returned handle.
                AuthorityNode authorityNode = new AuthorityNode(downloadIslandController2.host, downloadIslandController2.downloadLayout);
                ConditionCheck conditionCheck = new ConditionCheck(downloadIslandController2, 8);
                AppearanceRequest appearanceRequest = new AppearanceRequest(authorityNode, conditionCheck, completionAdapter);
                appearanceRequest.submit(new NotchPrefsReader(authorityNode, 0), new ReaderCallback(authorityNode, appearanceRequest, 1));
                return appearanceRequest;
            case 2:
                // Kind 2 goes straight to startDownloadTask.
                return this.owner.startDownloadTask(completionAdapter);
            default:
                DownloadIslandController downloadIslandController3 = this.owner;
                downloadIslandController3.getClass();
                DownloadIslandController.ensureMainThread();
                Cancelable cancelable;
                // Other kinds start the download directly when a layout exists. Without one, they
                // take the kind 0 path with ChargeTask mode 8 and CancelAction4 mode 1.
                if (downloadIslandController3.downloadLayout != null) {
                    cancelable = downloadIslandController3.startDownloadTask(completionAdapter);
                } else {
                    CancellableTask2 cancellableTask3 = new CancellableTask2(downloadIslandController3, new ConditionCheck(downloadIslandController3, 8), completionAdapter);
                    cancellableTask3.runIfActive(new ChargeTask(downloadIslandController3, cancellableTask3, 8));
                    cancelable = new CancelAction4(downloadIslandController3, cancellableTask3, 1);
                }
                return cancelable;
        }
    }
}
