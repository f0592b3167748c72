/*
 * Disposable owner of main-thread resources whose role is fixed by the constructor and recorded in
 * kind. The kind decides how the shared fields source, target, extra and pending are read and what
 * close releases. Kind 0 binds the call settings switch icons, kind 1 tracks multi-picture tasks,
 * kind 2 wraps an animation builder, kind 3 pairs a state sync with the service seen at creation,
 * and kind 4 runs HandlerTask work and deferred pager posts. After close, bindSwitches does
 * nothing and isActive and isCurrentOwner return false.
 */
package app.notch;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager2.widget.ViewPager2;

import com.zentenix.notchscreenview.service.MyAccesibilityService;
import com.telrevia.cook.R;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CancellationException;

public final class ScopedResources
        implements AutoCloseable {
    public final int kind;
    /**
     * By kind: 0 is the EnumMap of switch icons, 1 the NotificationController, 2 the
     * IslandAnimationController, 3 a main-thread Handler, and 4 the NotchFeatureHelper.
     */
    public final Object source;
    /**
     * By kind: 0 is the end-call manage view, 1 the list of PagedContinuation tasks, 2 the
     * AnimationBuilder, 3 the StateSync, and 4 a main-thread Handler.
     */
    public Object target;
    /**
     * By kind: 0 is the current NotifController, 1 the Handler cancelAll unposts from, 2 a
     * main-thread Handler, 3 the service captured at construction, and 4 the set of outstanding
     * HandlerTask objects.
     */
    public Object extra;
    /**
     * By kind: 0 is the ActionRef listener, 1 the posted TaskDispatcher, 2 the
     * NotificationExpander cancelled on close, and 4 the DeferredRunnable2 list; kind 3 only
     * clears it.
     */
    public Object pending;
    public boolean closed;

    public ScopedResources(StateSync syncContext) {
        kind = 3;
        source = new Handler(Looper.getMainLooper());
        requireNotificationThread();
        target = syncContext;
        MyAccesibilityService service = syncContext.service.service;
        // A null service fails construction, so extra is null for kind 3 only after close clears
        // it.
        Objects.requireNonNull(service, "actual accessibility service");
        extra = service;
    }

    public ScopedResources(NotchFeatureHelper host) {
        kind = 4;
        target = new Handler(Looper.getMainLooper());
        extra = new HashSet();
        pending = new ArrayList();
        requireMainThread();
        source = host;
    }

    public ScopedResources(NotificationController host) {
        kind = 1;
        target = new ArrayList();
        source = host;
    }

    public ScopedResources(View pageRoot, NotifController initial, ActionRef listener) {
        kind = 0;
        source = new EnumMap<>(SwitchSetting.class);
        Objects.requireNonNull(pageRoot, "pageRoot");
        pending = listener;
        // Every SwitchSetting needs its ImageView under pageRoot; the first missing view aborts
        // construction.
        for (SwitchSetting setting : SwitchSetting.values()) {
            ImageView view = pageRoot.findViewById(setting.viewId);
            if (view == null) {
                throw new IllegalStateException(StringFormatter.prefixed(setting.viewId, "Missing original Calls setting view: "));
            }
            ((EnumMap<SwitchSetting, ImageView>) this.source).put(setting, view);
        }
        target = pageRoot.findViewById(R.id.layoutManageCallEnd);
        if (target == null) {
            throw new IllegalStateException("Missing original Calls setting view: 2131363333");
        }
        // Listeners are attached only after all views were found, so a failed construction leaves
        // no listener set.
        for (SwitchSetting setting : SwitchSetting.values()) {
            ((EnumMap<SwitchSetting, ImageView>) this.source).get(setting)
                    .setOnClickListener(new ClickDispatcher3(this,
                            8, setting));
        }
        bindSwitches(initial);
    }

    public ScopedResources(IslandAnimationController host) {
        kind = 2;
        extra = new Handler(Looper.getMainLooper());
        source = host;
        target = new AnimationBuilder(host);
    }

    public static void requireMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException(
                    "Removal refresh requires Main");
        }
    }

    /**
     * Both items must be non-null with equal postTime. They then match by key when both carry a
     * StatusBarNotification, otherwise by package name. Example: equal postTime, with only one of
     * them carrying a notification, compares package names.
     */
    public static boolean isSameNotification(NotificationItem a, NotificationItem b) {
        return a != null
                && b != null
                && Objects.equals(a.postTime, b.postTime)
                && (a.notification != null
                && b.notification != null
                ? Objects.equals(a.notification.getKey(), b.notification.getKey())
                : Objects.equals(a.packageName, b.packageName));
    }

    /**
     * Builds a new list, so changing it leaves the service's list as it was; each element is the
     * item's copy() result. A null source list yields an empty list.
     */
    public static ArrayList collectNotifications(StateSync ctx) {
        ArrayList<NotificationItem> source = ctx.service.notificationWindows;
        ArrayList<NotificationItem> out = new ArrayList<>();
        if (source != null) {
            for (NotificationItem notification : source) {
                out.add(notification.copy());
            }
        }
        return out;
    }

    /**
     * A null side supplies null for id, tag and package. So two nulls match, and one null never
     * matches a notification, whose boxed id is non-null.
     */
    public static boolean isSameStatusBarNotification(StatusBarNotification a,
                                               StatusBarNotification b) {
        return Objects.equals(a == null ? null : a.getId(),
                b == null ? null : b.getId())
                && Objects.equals(a == null ? null : a.getTag(),
                b == null ? null : b.getTag())
                && Objects.equals(a == null ? null : a.getPackageName(),
                b == null ? null : b.getPackageName());
    }

    /**
     * Returns the package name at index, or null for an out-of-range index or a null entry.
     */
    public static String getNotificationKeyAt(ArrayList notifications, int index) {
        NotificationItem notification = index >= 0 && index < notifications.size()
                ? (NotificationItem) notifications.get(index) : null;
        return notification == null ? null : notification.packageName;
    }

    public static void requireMultiPictureThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException(
                    "Multi picture must run on Main");
        }
    }

    public static void requireNativeViewThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Native View thread required");
        }
    }

    public static void requireNotificationThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException(
                    "Notification removal requires the View thread");
        }
    }

    public MultiNotifAdapter getSettings() {
        return currentAdapter();
    }

    /** The multi-notification page's adapter (kind 1); null while the page has none. */
    public MultiNotifAdapter currentAdapter() {
        MultiNotifPage page = ((NotificationController) source).host.multiPage;
        return page == null ? null : page.adapter;
    }

    public NotificationItem getNotificationAt(int index) {
        List notifications
                = ((NotificationController) source).host.host.notificationWindows;
        return notifications == null
                || index < 0
                || index >= notifications.size()
                ? null
                : (NotificationItem) notifications.get(index);
    }

    public int getCurrentIndex() {
        ViewPager2 pager = ((NotificationController) source).host.multiPage.pager;
        return pager == null ? -1 : pager.getCurrentItem();
    }

    /**
     * Kind 1 checks the notification controller's binding. Every other kind casts source to
     * NotchFeatureHelper, which holds only for kind 4.
     */
    public boolean isActive() {
        switch (kind) {
            case 1:
            return !closed
                    && ((NotificationController) source).host.isBound();
            default:
            return !closed
                    && ((NotchFeatureHelper) source).controller.isBound();
        }
    }

    /**
     * True only while open, for the very StateSync captured at construction, when its current
     * service is the captured one and the host is bound.
     */
    public boolean isCurrentOwner(StateSync ctx) {
        if (!closed && ctx != null && (StateSync) target == ctx) {
            MyAccesibilityService expected = (MyAccesibilityService) extra;
            if (expected == null) {
                return false;
            }
            MyAccesibilityService current = ctx.service.service;
            return current == expected
                    && expected == current
                    && ctx.host.isBound();
        } else {
            return false;
        }
    }

    public void postWhenPagerReady(ViewPager2 pager,
                                   Runnable task) {
        // The runnable is recorded before posting so close can unpost it. A rejected post undoes
        // the record and throws.
        DeferredRunnable2 runnable
                = new DeferredRunnable2(this, pager,
                task);
        ArrayList<Runnable> pending = (ArrayList<Runnable>) this.pending;
        pending.add(runnable);
        if (!pager.post(runnable)) {
            pending.remove(runnable);
            throw new IllegalStateException(
                    "Native pager post rejected");
        }
    }

    /**
     * Stores the settings, sets each switch icon on or off from them, then hides the end-call
     * view.
     */
    public void bindSwitches(NotifController settings) {
        if (closed) {
            return;
        }
        extra = settings;
        for (SwitchSetting setting : SwitchSetting.values()) {
            ((EnumMap<SwitchSetting, ImageView>) source).get(setting)
                    .setImageResource(
                            ((NotifController) extra).getSetting(setting)
                                    ? R.drawable.switch_on_new
                                    : R.drawable.switch_off_new);
        }
        ((View) target).setVisibility(View.GONE);
    }

    public void onError(Exception error) {
        if (!(error instanceof CancellationException)) {
            ((NotchFeatureHelper) source).controller.getClass();
            if (error != null) {
                boolean cancelled = error instanceof CancellationException;
            }
        }

    }

    @Override
    public final void close() {
        // Kinds 1 to 4 check the thread before the closed flag, so a call from the wrong thread
        // throws even on a closed owner.
        switch (kind) {
            case 0:
            if (closed) {
                return;
            }
            closed = true;
            EnumMap<SwitchSetting, ImageView> views
                    = (EnumMap<SwitchSetting, ImageView>) source;
            for (ImageView view : views.values()) {
                view.setOnClickListener(null);
            }
            views.clear();
            target = null;
            extra = null;
            pending = null;
            return;
            case 1:
            requireMultiPictureThread();
            if (closed) {
                return;
            }
            closed = true;
            cancelAll();
            extra = null;
            pending = null;
            return;
            case 2:
            requireNativeViewThread();
            if (closed) {
                return;
            }
            NotificationExpander task
                    = (NotificationExpander) pending;
            if (task != null) {
                task.cancel();
            }
            ((AnimationBuilder) target).close();
            // Set only after the cancel and the builder close, so if either throws, a later close
            // runs them again.
            closed = true;
            return;
            case 3:
            requireNotificationThread();
            if (closed) {
                return;
            }
            closed = true;
            ((Handler) source)
                    .removeCallbacksAndMessages(null);
            pending = null;
            target = null;
            extra = null;
            return;
            default:
            requireMainThread();
            if (closed) {
                return;
            }
            closed = true;
            // Every HandlerTask in a snapshot of the set is cancelled, even when some throw. The
            // first RuntimeException is rethrown after cleanup, and later ones are attached as
            // suppressed. The check against first avoids self-suppression, which Throwable
            // rejects.
            RuntimeException first = null;
            for (HandlerTask removal
                    : new HashSet<>((HashSet<HandlerTask>) extra)) {
                try {
                    removal.cancel();
                } catch (RuntimeException error) {
                    if (first == null) {
                        first = error;
                    } else if (first != error) {
                        first.addSuppressed(error);
                    }
                }
            }
            ArrayList<Runnable> pending = (ArrayList<Runnable>) this.pending;
            // Each deferred runnable is removed from the pager it was posted to, then the
            // Handler's queue is cleared.
            for (Runnable queued : pending) {
                DeferredRunnable2 deferred
                        = (DeferredRunnable2) queued;
                deferred.pager.removeCallbacks(deferred);
            }
            pending.clear();
            ((Handler) target)
                    .removeCallbacksAndMessages(null);
            if (first != null) {
                throw first;
            }
        }
    }

    /**
     * Requires the main thread and an active owner. Builds a PagedContinuation for the
     * notification at the pager's current index; that notification is null when the index has no
     * entry. The task is tagged with action, started through runGuarded with ActionRunnable4 mode
     * 3, and returned.
     */
    public PagedContinuation startMultiPicture(String action,
                                          ResultCallback12 creator) {
        requireMultiPictureThread();
        if (!isActive()) {
            throw new IllegalStateException(
                    "Multi picture owner released");
        }
        PagedContinuation task
                = new PagedContinuation(this, getNotificationAt(getCurrentIndex()),
                creator);
        task.key = action;
        task.runGuarded(new ActionRunnable4(task, 3));
        return task;
    }

    /**
     * Only runs on the main thread while active. With the notification slot visible and immediate
     * false, a MultiContinuationTask carrying before is posted to the panel pager, and an
     * exception there goes to onError. A tracked HandlerTask's StepRunnable3 is then posted at the
     * current uptime with the task as token; a rejected post cancels the task and throws.
     */
    public void scheduleRemoval(ArrayList before,
                         boolean immediate) {
        NotchFeatureHelper host
                = (NotchFeatureHelper) source;
        requireMainThread();
        if (!isActive()) return;
        try {
            if (host.controller.visibilityState.expandedSlot(LayoutType.NOTIFICATION).visibility == View.VISIBLE
                    && !immediate) {
                MultiNotifPage page = host.getNotificationPanel();
                ViewPager2 pager;
                if (page == null) {
                    pager = null;
                } else {
                    pager = page.pager;
                }
                if (pager != null) {
                    postWhenPagerReady(pager,
                            new MultiContinuationTask(this,
                                    before, 0));
                }
            }
        } catch (Exception error) {
            onError(error);
        }
        HandlerTask pending
                = new HandlerTask(this);
        ((HashSet<HandlerTask>) extra).add(pending);
        if (!((Handler) target).postAtTime(
                new StepRunnable3(pending,
                        2),
                pending,
                SystemClock.uptimeMillis())) {
            pending.cancel();
            throw new IllegalStateException(
                    "Removal Main launch rejected");
        }
    }

    /**
     * The dispatcher is unposted only when both it and the Handler are set. Tasks are cancelled
     * from a copy of the list.
     */
    public void cancelAll() {
        requireMultiPictureThread();
        TaskDispatcher pending = (TaskDispatcher) this.pending;
        if (pending != null && extra != null) {
            ((Handler) extra).removeCallbacks(pending);
        }
        for (PagedContinuation task :
                new ArrayList<PagedContinuation>((ArrayList<PagedContinuation>) target)) {
            task.cancel();
        }
    }

    /** Cancels the running multi-picture tasks and drops the pending post; the owner stays open. */
    public void reset() {
        cancelAll();
        pending = null;
    }
}
