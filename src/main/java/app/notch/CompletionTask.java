/*
 * Runnable that finishes one stage of a resident startup on a NotchBinder, with kind choosing the
 * stage. Both branches first clear the binder's in-flight helper reference. They then do nothing
 * if the host future is already done, and fail the resident when there is an error. Otherwise they
 * run the binder's state check. Kind 0 then schedules the next stage as a new transport task; any
 * other kind notifies the observer on the main thread and completes the future with null.
 */
package app.notch;

import android.os.Handler;

import java.util.concurrent.CompletableFuture;

public final class CompletionTask implements Runnable {
    public final int kind;
    public final NotchBinder helper;
    public final Exception error;

    public CompletionTask(NotchBinder owner, Exception failure, int kind) {
        this.kind = kind;
        this.helper = owner;
        this.error = failure;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                // Cleared first, so the binder stops pointing at this finished stage even on the
                // early-return paths.
                helper.helper = null;
                if (!((CompletableFuture) helper.host).isDone()) {
                    // The passed error wins; when there is none, a failure already recorded by the
                    // media controller still fails this stage.
                    Exception failure = error != null ? error
                            : ((IslandContext) helper.view).mediaCtl.lastError;
                    if (failure != null) {
                        helper.failResident(failure);
                    } else {
                        try {
                            helper.checkResidentState();
                            helper.helper = ((IslandContext) helper.view).transportOwner.newTask(
                                    new ResultCallback8(helper, 1));
                        } catch (RuntimeException resultFailure) {
                            helper.failResident(resultFailure);
                        }
                    }
                }
                return;
            }
            default: {
                helper.helper = null;
                CompletableFuture host = (CompletableFuture) helper.host;
                if (!host.isDone()) {
                    if (error != null) {
                        helper.failResident(error);
                    } else {
                        try {
                            helper.checkResidentState();
                            ResidentObserver observer = (ResidentObserver) helper.listener;
                            Handler mainHandler = MainThreadUtils.handler;
                            if (observer != null) {
                                ObserverTask notifyTask = new ObserverTask(observer, 2);
                                // Runs inline when already on the main thread and is posted
                                // otherwise, so the observer is always notified on the main
                                // thread.
                                if (MainThreadUtils.isMainThread()) {
                                    notifyTask.run();
                                } else {
                                    MainThreadUtils.handler.post(notifyTask);
                                }
                            }
                            // The future completes right after the notification is run or posted,
                            // so a posted notification can arrive after completion.
                            host.complete(null);
                        } catch (RuntimeException resultFailure) {
                            helper.failResident(resultFailure);
                        }
                    }
                }
                return;
            }
        }
    }
}
