/*
 * Runnable that carries one target and two flags and, depending on kind, does one of three
 * deferred actions. Kind 0 arms and starts a callback job, and kind 1 expands a bound notification
 * session or posts fresh options. Any other kind finishes a pending presentation, first cancelling
 * its animator or scheduling a presenter redraw as the flags ask. The target must be the type its
 * kind expects, or the cast throws ClassCastException.
 */
package app.notch;

import java.util.concurrent.CancellationException;

public final class DeferredTask2 implements Runnable {
    public final int kind;
    public final Object target;
    public final boolean primaryFlag;
    public final boolean secondaryFlag;

    public DeferredTask2(Object target, boolean primaryFlag, boolean secondaryFlag, int kind) {
        this.kind = kind;
        this.target = target;
        this.primaryFlag = primaryFlag;
        this.secondaryFlag = secondaryFlag;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                CallbackJob job = (CallbackJob) target;
                boolean armed = true;
                // The job is armed only when primaryFlag is false and secondaryFlag is true:
                // (false, true) arms it, while (true, true) and (false, false) do not.
                if (primaryFlag || !secondaryFlag) {
                    armed = false;
                }
                job.armed = armed;
                if (!job.isRunning()) {
                    job.start();
                }
                return;
            }
            case 1: {
                NotificationSession session = (NotificationSession) target;
                // An unbound session is left alone; otherwise primaryFlag chooses between setting
                // expansion to secondaryFlag and posting new options to the main thread.
                if (session.isBound()) {
                    if (primaryFlag) {
                        session.setExpanded(secondaryFlag);
                    } else {
                        NotchFocusController.runOnMain(new SessionOptions(0));
                    }
                }
                return;
            }
            default: {
                PendingPresentation pendingPresentation = (PendingPresentation) target;
                SingleNotifPresenter singleNotifPresenter = pendingPresentation.presenter;
                if (primaryFlag) {
                    ((NotchPresenter2) singleNotifPresenter.controller).host.animator.cancel();
                }
                if (secondaryFlag) {
                    NotchBinder notchBinder = ((NotchPresenter2) singleNotifPresenter.controller).host.notchBinder;
                    // The main-thread requirement is checked before the binder's view is touched.
                    NotchBinder.requireMainThread();
                    if (notchBinder.isActive()) {
                        try {
                            NotificationPresenter presenter = (NotificationPresenter) notchBinder.view;
                            NotificationPresenter.checkMainThread();
                            // A presenter without a host counts as closed; the exception thrown
                            // here is handled by the catch below like any other failure.
                            if (presenter.host == null) {
                                throw new IllegalStateException("Notification coordinator is closed");
                            } else {
                                presenter.schedulePreDraw();
                            }
                        } catch (Exception caught) {
                            Exception exception = caught;
                            // Cancellation is dropped silently, and any other failure goes to the
                            // feature helper; in both cases the presentation still finishes below.
                            if (!(exception instanceof CancellationException)) {
                                ((NotchFeatureHelper) notchBinder.state).handleException(exception);
                            }
                        }
                    }
                }
                // finish and complete run whatever the flags were and even after a caught failure,
                // so the presentation is completed with null.
                pendingPresentation.finish();
                pendingPresentation.complete(null);
                return;
            }
        }
    }
}
