/*
 * Runs one step of the download island flow, chosen by kind, against a DownloadIslandController
 * and a CancellableTask2 callback. Kinds 7, 8 and 9 check a gate, reset the controller's tasks,
 * store the callback, record a SystemClock.elapsedRealtime timestamp and start an
 * IslandPresentation whose result goes through an ErrorForwardingCallback2. Kind 5 proceeds only
 * when the foreground window still belongs to the package the controller last recorded. The other
 * kinds hand the callback a SourceFactory2 and a CancelRunnable, or in kind 4 a RequestDispatcher
 * followed by kind 6. Every failed gate ends with abort(null).
 */
package app.notch;

import android.os.SystemClock;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.Objects;

public final class ChargeTask implements Runnable {
    public final DownloadIslandController session;
    public final CancellableTask2 callback;
    /**
     * Selects the branch in run; values 0 to 9 have their own case and anything else takes the
     * default.
     */
    public final int kind;

    public ChargeTask(DownloadIslandController session, CancellableTask2 callback, int type) {
        this.kind = type;
        this.session = session;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            // Shows the island, refused when the island preference is off. The expanded
            // DOWNLOAD_UPLOAD slot is set to visibility 0, the value that kinds 7 and 5 later
            // require before they go on.
            case 8:
                DownloadIslandController controller = this.session;
                NativeScene scene = controller.host;
                if (!scene.prefs.isIslandEnabled()) {
                    CancellableTask2 task = this.callback;
                    task.abort(null);
                    return;
                }
                controller.resetTasks();
                controller.pendingTask = this.callback;
                scene.state.setExpandedVisibility(LayoutType.DOWNLOAD_UPLOAD, 0);
                // The start timestamp is stored in totalBytes.
                controller.totalBytes = SystemClock.elapsedRealtime();
                // Wrapper mode 0 pairs with StateRunnable mode 0 below, and the presentation is
                // stored as activeTask before runSafely is called.
                ErrorForwardingCallback2 cbWrapper = new ErrorForwardingCallback2(this.callback, 0);
                IslandPresentation presentation = controller.downloadPresenter.createUnloadedDownload(true, cbWrapper);
                controller.activeTask = presentation;
                presentation.runSafely(new StateRunnable(presentation, 0));
                return;
            // Same preference gate as kind 8, but it calls showDownloadLayout instead of setting
            // the slot visibility, then opens a new page with wrapper mode 3 that
            // NotificationActionTask 13 finishes.
            case 9:
                DownloadIslandController controller9 = this.session;
                if (!controller9.host.prefs.isIslandEnabled()) {
                    CancellableTask2 task9 = this.callback;
                    task9.abort(null);
                    return;
                }
                controller9.showDownloadLayout();
                controller9.resetTasks();
                controller9.pendingTask = this.callback;
                controller9.totalBytes = SystemClock.elapsedRealtime();
                ErrorForwardingCallback2 callbackWrapper = new ErrorForwardingCallback2(this.callback, 3);
                IslandPresentation p1 = controller9.downloadPresenter.newPageFor(true, callbackWrapper);
                controller9.activeTask = p1;
                p1.runSafely(new NotificationActionTask(controller9, 13));
                return;
            // Hides the island. It runs only while the slot visibility is 0, as kind 8 leaves it,
            // then sets the visibility to 8, keeps the callback as secondaryTask rather than
            // pendingTask, and stores its timestamp in downloadedBytes.
            case 7:
                DownloadIslandController controller1 = this.session;
                NativeScene scene1 = controller1.host;
                if (scene1.state.expandedSlot(LayoutType.DOWNLOAD_UPLOAD).visibility != 0) {
                    CancellableTask2 task1 = this.callback;
                    task1.abort(null);
                    return;
                }
                controller1.resetTasks();
                controller1.secondaryTask = this.callback;
                scene1.state.setExpandedVisibility(LayoutType.DOWNLOAD_UPLOAD, 8);
                controller1.downloadedBytes = SystemClock.elapsedRealtime();
                // With no downloadLayout yet, an unloaded download is created with wrapper 1 and
                // StateRunnable 1; otherwise a page is built on the existing layout with wrapper 2
                // and NotificationActionTask 11.
                if (controller1.downloadLayout == null) {
                    ErrorForwardingCallback2 hideCallback = new ErrorForwardingCallback2(this.callback, 1);
                    IslandPresentation hidePresentation = controller1.downloadPresenter.createUnloadedDownload(false, hideCallback);
                    controller1.activeTask = hidePresentation;
                    hidePresentation.runSafely(new StateRunnable(hidePresentation, 1));
                } else {
                    IslandPresentation layoutPresentation = controller1.downloadPresenter.newPageFor(false, new ErrorForwardingCallback2(this.callback, 2));
                    controller1.activeTask = layoutPresentation;
                    layoutPresentation.runSafely(new NotificationActionTask(controller1, 11));
                }
                return;
            // Kinds 6, 3, 2, 1, 0 and the default differ only in SourceFactory2 mode and
            // CancelRunnable code: kind 6 uses mode 0 with code 6, kind 3 mode 0 with code 4, kind
            // 2 mode 0 with code 3, kind 1 mode 1 with code 2, kind 0 mode 1 with code 0, and the
            // default mode 0 with code 1.
            case 6:
                DownloadIslandController downloadController = this.session;
                SourceFactory2 factory = new SourceFactory2(downloadController, 0);
                CancellableTask2 task6 = this.callback;
                task6.start(factory, new CancelRunnable(task6, 6));
                return;
            // Same visibility gate as kind 7, plus a check that the active window's package
            // matches progressState.lastPackage; on success it starts with factory mode 0 and
            // cancel code 7.
            case 5:
                DownloadIslandController controller5 = this.session;
                CancellableTask2 task5 = this.callback;
                if (controller5.host.state.expandedSlot(LayoutType.DOWNLOAD_UPLOAD).visibility != 0) {
                    task5.abort(null);
                    return;
                }
                // getRootInActiveWindow may return null, and then currentPkg stays null.
                AccessibilityNodeInfo rootNode = controller5.host.service.getRootInActiveWindow();
                String currentPkg = null;
                if (rootNode != null) {
                    try {
                        if (rootNode.getPackageName() != null) {
                            currentPkg = rootNode.getPackageName().toString();
                        }
                    } catch (Throwable th) {
                        rootNode.recycle();
                        throw th;
                    }
                }
                if (rootNode != null) {
                    rootNode.recycle();
                }
                // Objects.equals treats two nulls as equal, so with no window and no recorded
                // package the step still starts; a current "pkg.one" against a recorded null
                // aborts.
                if (Objects.equals(controller5.progressState.lastPackage, currentPkg)) {
                    task5.start(new SourceFactory2(controller5, 0), new CancelRunnable(task5, 7));
                    return;
                } else {
                    task5.abort(null);
                    return;
                }
            case 4:
                DownloadIslandController downloadController4 = this.session;
                CancellableTask2 task4 = this.callback;
                // Starts a RequestDispatcher step and hands over ChargeTask kind 6 as the follow-up
                // step.
                task4.start(new RequestDispatcher(downloadController4, task4, 3), new ChargeTask(downloadController4, task4, 6));
                return;
            case 3:
                DownloadIslandController downloadController3 = this.session;
                SourceFactory2 factory3 = new SourceFactory2(downloadController3, 0);
                CancellableTask2 task3 = this.callback;
                task3.start(factory3, new CancelRunnable(task3, 4));
                return;
            case 2:
                DownloadIslandController downloadController2 = this.session;
                SourceFactory2 factory2 = new SourceFactory2(downloadController2, 0);
                CancellableTask2 task2 = this.callback;
                task2.start(factory2, new CancelRunnable(task2, 3));
                return;
            case 1:
                DownloadIslandController downloadController1 = this.session;
                SourceFactory2 factory1 = new SourceFactory2(downloadController1, 1);
                CancellableTask2 task1 = this.callback;
                task1.start(factory1, new CancelRunnable(task1, 2));
                return;
            case 0:
                DownloadIslandController downloadControllerFirst = this.session;
                SourceFactory2 factoryFirst = new SourceFactory2(downloadControllerFirst, 1);
                CancellableTask2 taskFirst = this.callback;
                taskFirst.start(factoryFirst, new CancelRunnable(taskFirst, 0));
                return;
            default:
                DownloadIslandController downloadController0 = this.session;
                SourceFactory2 factory0 = new SourceFactory2(downloadController0, 0);
                CancellableTask2 task0 = this.callback;
                task0.start(factory0, new CancelRunnable(task0, 1));
                return;
        }
    }
}
