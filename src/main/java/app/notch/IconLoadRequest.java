/*
 * Tracks one icon load for a NotificationPresenter2 from start to finish. The request can end in
 * two ways, finish or cancel, and both go through markCancelled, so only the first of them cleans
 * up and removes the request from host.activeTasks. isValid re-checks on every step that the host,
 * service, arrival order and icon preference still match, and any mismatch sets the invalid flag.
 * Background work (task) and scheduled calls (call) are stored in fields so cancel can stop them.
 * Main-thread posts use this object as the handler token so they can all be removed together.
 */
package app.notch;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.FutureTask;

public final class IconLoadRequest implements Cancelable {
    public final NotificationPresenter2 host;
    public final Object lock;
    public final Boolean cachedValue;
    public final Boolean cachedFallback;
    public final ResultCallback12 callback;
    public final boolean requiresNotification;
    /**
     * Set only inside markCancelled while holding lock; volatile because background threads read
     * it through isValid.
     */
    public volatile boolean cancelled;
    public FutureTask task;
    public Cancelable call;
    public NotificationItem item;
    /**
     * Must equal host.sequence for isValid to pass, so any later change to the sequence makes this
     * request stale.
     */
    public long version;
    public int iconIndex;
    public boolean visible;
    public boolean invalid;
    public boolean ready;
    public IconLoadRequest(NotificationPresenter2 host, Boolean cachedValue, Boolean cachedFallback, ResultCallback12 callback, boolean requiresNotification) {
        this.host = host;
        lock = new Object();
        this.cachedValue = cachedValue;
        this.cachedFallback = cachedFallback;
        this.callback = callback;
        this.requiresNotification = requiresNotification;
    }

    public final void finish(Exception exc) {
        if (exc != null) {
            invalid = true;
        }
        // Success is computed before markCancelled runs, because isValid returns false once
        // cancelled is set.
        boolean success = exc == null && ready && !invalid && visible && isValid();
        if (markCancelled()) {
            if (success) {
                host.lastItem = item;
            }
            host.activeTasks.remove(this);
            task = null;
            call = null;
            item = null;
            // The callback is called only by the caller that won markCancelled, so it runs at most
            // once.
            callback.onResult(null, exc);
            NotificationPresenter2.drainPendingRefresh(host);
        }
    }

    public final void load() {
        // Setting visible makes load run once. With requiresNotification it finishes at once;
        // otherwise an ErrorDispatcher of kind 8 is scheduled.
        if (!cancelled && !visible) {
            visible = true;
            if (requiresNotification) {
                finish(null);
            } else {
                Cancelable async = host.hostState.config.scheduler.schedule(new ErrorDispatcher(this, 8));
                // the request may have been cancelled while scheduling
                if (cancelled) {
                    async.cancel();
                } else {
                    call = async;
                }
            }
        }
    }

    public final void requestLoad() {
        // ready is set only while the request is still valid, so a stale request reaches finish
        // unsuccessfully.
        if (!invalid && isValid()) {
            ready = true;
        }
        load();
    }

    @Override
    public final void cancel() {
        // Off the main thread, the cancel is re-posted to the main thread through runOnMain and
        // this call returns.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnMain(new DispatchRunnable2(this, 18));
            return;
        }
        invalid = true;
        if (markCancelled()) {
            host.activeTasks.remove(this);
            FutureTask task = this.task;
            if (task != null) {
                task.cancel(true);
            }
            Cancelable call = this.call;
            if (call != null) {
                call.cancel();
            }
            this.task = null;
            this.call = null;
            item = null;
            NotificationPresenter2.drainPendingRefresh(host);
        }
    }

    public final boolean ensureValid() {
        // A failed check marks the request invalid and hands over to load, which ends it as
        // unsuccessful.
        if (!isValid()) {
            invalid = true;
            load();
            return false;
        }
        return true;
    }

    public final void runOnMain(Runnable action) {
        final Runnable task = new TaskDispatcher(this, 18, action);
        // On the main thread the task runs at once. Elsewhere it is posted under lock, and only if
        // not cancelled, with this as the token. Because markCancelled removes tokens under the
        // same lock, a post cannot slip in after the removal.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else
            synchronized (lock) {
                if (!cancelled) {
                    host.mainHandler.postAtTime(task, this, SystemClock.uptimeMillis());
                }
            }
    }

    public final boolean isValid() {
        boolean valid = false;
        // invalid only ever becomes true in this class, so one failed check keeps the request
        // failed even if conditions later recover.
        if (cancelled || host.closed || host.hostState == null || !host.hostState.config.isActiveService(
                host.service) || AppHolder.getService() != host.service) {
            invalid = true;
            return false;
        }
        host.visibilityOwner.checkInstalled();
        if (host.visibilityOwner.service != host.service) {
            invalid = true;
            return false;
        }
        List items = host.hostState.service.notificationWindows;
        // The request is current only if the version matches, the first notification window
        // arrived at the same time as item, and the stored right-icon index still equals
        // iconIndex. With no stored value the index defaults to 0.
        if (version == host.sequence && items != null && !items.isEmpty()
                && NotificationItem.sameArrival((NotificationItem) items.get(0), item)
                && ((SharedPreferences) host.preferences.secondary).getInt("key_small_notch_right_icon",
                0) == iconIndex) {
            if (requiresNotification) {
                // Notification-bound requests also need notifications enabled and the notification
                // small slot visible (visibility 0).
                if (!((SharedPreferences) host.preferences.primary).getBoolean("isNotifEnabled", false)
                        || host.visibilityOwner.smallSlot(NotchLayoutType.NOTIFICATION).visibility != 0) {
                    invalid = true;
                    return false;
                }
            }
            valid = true;
        } else {
            invalid = true;
            return false;
        }
        return valid;
    }

    public final void runWhenLoaded(NotchIconSlot type, Runnable action) {
        if (!ensureValid()) {
            return;
        }
        // A slot with visibility 0 needs no lookup, so the action runs immediately.
        if (host.visibilities.get(type).intValue() == 0) {
            action.run();
            return;
        }
        BooleanResultConsumer consumer = new BooleanResultConsumer(this, type, action, 0);
        Boolean bool = cachedValue;
        // A cached value skips the background setting lookup entirely.
        if (bool != null) {
            consumer.accept(bool);
            return;
        }
        AnimationPair controller = host.hostState;
        Objects.requireNonNull(controller);
        // The FutureTask is kept in task so cancel can interrupt it.
        task = new FutureTask<>(new BackgroundTask(this, new NotifSettingSupplier(controller, 0),
                consumer, 5));
        host.ioExecutor.execute(task);
    }

    public final boolean applyImage(ImageView img, Bitmap rounded, Drawable drawable) {
        // A bitmap is rendered only when none was supplied. A ProcessingException ends the
        // request, while any other exception leaves the image null.
        if (rounded == null) {
            try {
                host.hostState.getClass();
                rounded = NotificationPresenter2.renderBitmap(drawable, img, new ConditionCheck(this, 14));
            } catch (ProcessingException e) {
                invalid = true;
                load();
                return false;
            } catch (Exception e2) {
                rounded = null;
            }
        }
        // Validity is checked again after rendering, since the render may take long enough for the
        // request to go stale.
        if (!ensureValid()) {
            return false;
        }
        img.setImageBitmap(rounded);
        return true;
    }

    public final boolean markCancelled() {
        synchronized (lock) {
            // Only the first caller sees true and also drops every pending main-handler post
            // tokened with this request.
            if (!cancelled) {
                cancelled = true;
                host.mainHandler.removeCallbacksAndMessages(this);
                return true;
            }
            return false;
        }
    }
}
