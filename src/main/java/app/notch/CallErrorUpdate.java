package app.notch;

import android.content.SharedPreferences;
import android.view.View;

import com.zentenix.notchscreenview.activity.PermissionActivity;
import com.zentenix.notchscreenview.service.FloatingNotifService;

import java.util.function.Consumer;

/**
 * Runs one of several stamped callbacks, chosen by kind. Each carries its owner, a long stamp
 * (generation, session id, token or time) and a payload; the stamp is checked against the owner
 * when the callback runs, so stale work is dropped.
 */
public final class CallErrorUpdate implements Runnable {
    public final int kind;
    public final Object owner;
    public final long stamp;
    public final Object payload;

    public CallErrorUpdate(Object owner, long stamp, Object payload, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.stamp = stamp;
        this.payload = payload;
    }

    public CallErrorUpdate(Object owner, Object payload, long stamp, int kind) {
        this(owner, stamp, payload, kind);
    }

    @Override
    public final void run() {
        switch (kind) {
            // Battery exemption recheck after the return from Settings: the request must still be
            // the one posted (same request time) and the screen still up.
            case 0: {
                PermissionActivity activity = (PermissionActivity) owner;
                SharedPreferences prefs = (SharedPreferences) payload;
                if (activity.isFinishing() || activity.isDestroyed() || !activity.resumed) {
                    return;
                }
                if (!prefs.getBoolean("request_pending", false) || prefs.getLong("request_at", 0) != stamp) {
                    return;
                }
                long elapsed = System.currentTimeMillis() - stamp;
                if (ActivityPolicy.isIgnoringBatteryOptimizations(activity) || elapsed < 0 || elapsed > 900_000L) {
                    ActivityPolicy.clearBatteryRequest(activity);
                }
                activity.refreshPermissionState();
                return;
            }
            // The More page's action, only while the page is active and on the same generation.
            case 3: {
                NotchMorePage page = (NotchMorePage) owner;
                if (page.isActive() && page.generation == stamp) {
                    ((Runnable) payload).run();
                }
                return;
            }
            // The adapter's list submit finished: the task runs only if no newer submit or
            // release came in between.
            case 4: {
                MultiNotifAdapter adapter = (MultiNotifAdapter) owner;
                if (!adapter.released && adapter.generation == stamp && adapter.host.host.isBound()) {
                    ((Runnable) payload).run();
                }
                return;
            }
            // A finished future's result for its main-thread owner, for the attempt it was
            // started in.
            case 5: {
                DelayedFutureTask task = (DelayedFutureTask) owner;
                MainThreadCancellable cancellable = (MainThreadCancellable) task.owner;
                if (cancellable.isActive() && cancellable.attemptId == stamp) {
                    cancellable.inner = null;
                    try {
                        ((Consumer) payload).accept(task.get());
                    } catch (Exception e) {
                        cancellable.fail(e);
                    }
                }
                return;
            }
            // The first open notification window is shown again (queue state 4); when done the
            // queue goes on with the next entry.
            case 6: {
                NotifQueue queue = (NotifQueue) owner;
                NotificationItem item = (NotificationItem) payload;
                if (!queue.isReady() || queue.sessionId != stamp || queue.state != 4) {
                    return;
                }
                if (item.notification == null || !FloatingNotifService.isTracked(item.notification.getKey())) {
                    new TimedRunnable2(queue, stamp, 1).run();
                    return;
                }
                NotificationEntry entry = new NotificationEntry(item.notification.getKey(), item.ongoing, true, item, false, true);
                queue.host.postNotification(entry, new TimedRunnable2(queue, stamp, 1));
                return;
            }
            // A queue command, run only in the session it was posted in.
            case 7: {
                NotifQueue queue = (NotifQueue) owner;
                if (queue.isReady() && queue.sessionId == stamp) {
                    ((Runnable) payload).run();
                }
                return;
            }
            // A submitted notification entry: while the intake is still on the same generation
            // the notification page is refreshed for it.
            case 8: {
                NotchBinding binding = (NotchBinding) owner;
                NotifIntake intake = (NotifIntake) binding.secondary;
                NotificationEntry entry = (NotificationEntry) payload;
                if (intake.isCurrent(stamp) && FloatingNotifService.isTracked(entry.key)) {
                    intake.owner.scheduleRefresh();
                }
                return;
            }
            // The delay is over: the timeout goes to the main thread if the request is still
            // current.
            case 9: {
                PreDrawScheduler scheduler = (PreDrawScheduler) owner;
                boolean posted;
                synchronized (scheduler.lock) {
                    if (!scheduler.isCurrent(stamp)) {
                        return;
                    }
                    scheduler.delayedFuture = null;
                    posted = scheduler.owner.mainHandler.post((Runnable) payload);
                }
                if (!posted) {
                    scheduler.fail(new IllegalStateException("Main thread rejected the pre-draw timeout"), stamp);
                }
                return;
            }
            // A failure delivered on the main thread; a stale generation is dropped.
            case 10: {
                PreDrawScheduler scheduler = (PreDrawScheduler) owner;
                synchronized (scheduler.lock) {
                    if (scheduler.postRunnable == this) {
                        scheduler.postRunnable = null;
                    }
                    if (scheduler.isCurrent(stamp)) {
                        try {
                            scheduler.layout.handleException((Exception) payload);
                        } finally {
                            scheduler.finished = true;
                        }
                    }
                }
                return;
            }
            // A popped page finished sliding out: it is removed only while its fade token is still
            // the one taken for this slide, so a newer animation of the same view keeps it.
            case 11: {
                View page = (View) owner;
                Long token = stamp;
                if (token.equals(ViewFadeUtils.animTokens.get(page))) {
                    ViewFadeUtils.animTokens.remove(page);
                    ((Runnable) payload).run();
                }
                return;
            }
            // The old frame left the screen: the pinned receipt records the root version it saw
            // and starts once it can commit. A failing start retires the receipt.
            case 12: {
                PinnedReceipt receipt = (PinnedReceipt) owner;
                if (!receipt.isCurrent()) {
                    return;
                }
                receipt.readyTime = Math.max(receipt.readyTime, stamp);
                receipt.armed = true;
                try {
                    if (receipt.canCommit()) {
                        receipt.onStart.run();
                    }
                } catch (RuntimeException e) {
                    receipt.retire();
                }
                return;
            }
            // The assistant request timeout: runs the request once, if this timeout is still the
            // pending one.
            case 14: {
                FrameScheduler scheduler = (FrameScheduler) owner;
                if (scheduler.pending && scheduler.token == stamp && scheduler.timeout == this) {
                    scheduler.pending = false;
                    scheduler.timeout = null;
                    ((Runnable) payload).run();
                }
                return;
            }
            // A call check failed: the session handles the error for the post it came from.
            case 16: {
                ((CallSession) owner).onChildError(stamp, (Throwable) payload);
                return;
            }
            default:
                throw new IllegalStateException("Unknown CallErrorUpdate kind " + kind);
        }
    }
}
