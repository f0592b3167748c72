/*
 * Callable that does one session step chosen by kind and reports back by posting a task to the
 * session's handler. Each kind first checks that the session is live and cancels it if not. Kind 0
 * posts a readiness flag, or the error if reading it throws. The other kind resolves the posting
 * app's label, hands package and label to the session scheduler, then posts a sync task. call
 * always returns null.
 */
package app.notch;

import android.service.notification.StatusBarNotification;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;

public final class LabelLookupTask implements Callable {

    public final CallSession session;

    public final int kind;

    @Override
    public final Object call() {
        switch (kind) {
            case 0: {
                CallSession session = this.session;
                NativeNotificationProducer producer = session.host;
                if (!session.isLive()) {
                    session.cancel();
                } else {
                    try {
                        // Ready means the notifier reports ready and the host's target already
                        // holds a value; the flag is posted with DispatchTask4, and a throw
                        // becomes a DeferredViewTask.
                        boolean z = producer.host.notifier.isReady() && producer.host.target.value != null;
                        session.postOnHandler(new DispatchTask4(session, z, 2));
                    } catch (Throwable e) {
                        session.postOnHandler(new DeferredViewTask(session, 16, e));
                    }
                }
                return null;
            }
            default: {
                CallSession session = this.session;
                if (!session.isLive()) {
                    session.cancel();
                } else {
                    StatusBarNotification notification = (StatusBarNotification) session.request.notification;
                    String packageName = notification.getPackageName();
                    try {
                        String label;
                        // A null or empty package name skips the PackageManager lookup and is used
                        // as its own label.
                        if (packageName == null || packageName.isEmpty()) {
                            label = packageName;
                        } else {
                            try {
                                label = String.valueOf(session.service.getPackageManager().getApplicationLabel(session.service.getPackageManager().getApplicationInfo(packageName, 0)));
                            } catch (Exception e) {
                                // Unknown package: fall back to the raw package name.
                                label = packageName;
                            }
                        }
                        // Liveness is checked again after the lookup, so a session that ended
                        // meanwhile is cancelled instead of receiving a label.
                        if (!session.isLive()) {
                            session.cancel();
                            return null;
                        }
                        session.scheduler.accept(packageName, label);
                    } catch (CancellationException e) {
                        session.cancel();
                        return null;
                    } catch (Throwable ignored) {
                    }
                    session.postOnHandler(new NotificationSyncTask(session, 1));
                }
                return null;
            }
        }
    }

    public LabelLookupTask(CallSession session, int kind) {
        this.kind = kind;
        this.session = session;
    }
}
