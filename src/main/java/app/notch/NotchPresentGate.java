/*
 * Decides whether the notch should show and runs a caller's action either at once or as a waiter
 * on a ScheduledTask3, depending on the scroller priority and on which return views are visible.
 * An instance can be built only on the main thread, and only while one service is installed in the
 * visibility owner, active in settings.owner and held by the global orientation owner.
 * ensureOwnsService and requireServiceState check that ownership again before decisions. newTask
 * creates jobs that begin at NotchSelectTask step 0, the run* helpers attach waiters to such jobs,
 * and close cancels the tasks in pendingJobs.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;

public final class NotchPresentGate implements AutoCloseable {
    public final ViewStateWrapper settings;
    public final AccessibilityService service;
    public final NotchSettings prefs;
    public final ViewVisibilityOwner visibility;
    public final ExecutorService ioExecutor;
    /**
     * A synchronized set of ScheduledTask3 handles. close copies it while holding the set's own
     * monitor, which iteration over a synchronized set requires.
     */
    public final Set pendingJobs = Collections.synchronizedSet(new HashSet());
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile so that threads other than main see the flag that close sets.
     */
    public volatile boolean closed;

    public NotchPresentGate(AccessibilityService service, NotchSettings prefs, ViewVisibilityOwner visibility, ViewStateWrapper settings, ExecutorService ioExecutor) {
        ensureMainThread();
        Objects.requireNonNull(service, "service");
        this.service = service;
        Objects.requireNonNull(prefs, "preferences");
        this.prefs = prefs;
        Objects.requireNonNull(visibility, "visibility");
        this.visibility = visibility;
        this.settings = settings;
        Objects.requireNonNull(ioExecutor, "io");
        this.ioExecutor = ioExecutor;
        visibility.checkInstalled();
        // The three owners are compared by reference, so all must hold this exact service
        // instance; any mismatch fails construction.
        if (visibility.service != service || !settings.owner.isActiveService(service) || AppHolder.requireOrientationOwner().service != service) {
            throw new IllegalStateException("Return policy requires the actual current service");
        }
    }

    public static void ensureMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Main thread required");
        }
    }

    public final ScheduledTask3 newTask(ResultCallback12 callback) {
        ensureMainThread();
        ScheduledTask3 task = new ScheduledTask3(this, true, callback);
        // The job starts with NotchSelectTask step 0 for this presenter.
        task.setTask(new NotchSelectTask(this, task, 0));
        return task;
    }

    /**
     * Fails if the gate is closed, if settings.owner no longer reports this service as active, if
     * visibility holds another service, or, through requireServiceState, if the orientation
     * owner's service was replaced.
     */
    public final void ensureOwnsService() {
        if (closed || !this.settings.owner.isActiveService(this.service)) {
            throw new IllegalStateException("Return policy no longer owns the service");
        }
        this.visibility.checkInstalled();
        if (this.visibility.service != this.service) {
            throw new IllegalStateException("Return policy no longer owns the service");
        }
        requireServiceState();
    }

    public final boolean shouldShowNotch() {
        ensureOwnsService();
        DynamicNotchScroller scroller = requireServiceState().views.smallScroller;
        // A missing scroller counts as priority 0, and priorities 0 and 1 return false.
        int priority = scroller == null ? 0 : scroller.getCurrentDynamicPriority();
        if (priority > 1) {
            List windows = requireServiceState().notificationWindows;
            boolean hasNotif = windows != null && !windows.isEmpty() && !this.settings.owner2.modeApplied;
            // The control-panel gate applies when priority is 6, when there is no notification
            // window or modeApplied is set, or when small notifications are disallowed on a locked
            // device. The gate then requires key_show_control_panel and
            // isWantToShowAlwaysDualNotch, and on a locked device also
            // key_controlpanel_in_lock_screen.
            if (priority == 6 || !hasNotif
                    || !this.settings.owner2.getPrefBoolean("key_allow_small_notif_in_lock", true)
                    && this.settings.owner2.isDeviceLocked()) {
                boolean alwaysShowInTray = this.settings.owner2.getPrefBoolean("isWantToShowAlwaysDualNotch", false);
                if (!this.settings.owner2.getPrefBoolean("key_show_control_panel", false) || priority == 0) return false;
                boolean controlPanelInLock = this.settings.owner2.getPrefBoolean("key_controlpanel_in_lock_screen", true);
                boolean isLockedForControl = this.settings.owner2.isDeviceLocked();
                if (!alwaysShowInTray || !controlPanelInLock && isLockedForControl) return false;
            }
            // Priorities above 6 pass once through the gate. Priority 6 always ends false here,
            // and 2 to 5 need hasNotif. For example, priority 3 with a window on an unlocked
            // device returns true without the gate, but with no windows it returns false even if
            // the gate passes.
            return priority > 6 || priority != 6 && hasNotif;
        }
        return false;
    }

    @Override
    public final void close() {
        ScheduledTask3[] toClose;
        ensureMainThread();
        // closed is set before cancelling, so a second close returns at once even if a cancel
        // throws.
        if (closed) return;
        closed = true;

        synchronized (pendingJobs) {
            // The set is copied under its lock and cancel runs outside it, so cancel never holds
            // the set's lock.
            toClose = (ScheduledTask3[]) pendingJobs.toArray(new ScheduledTask3[0]);
        }

        // Cancel every pending task and report the first failure with the rest suppressed.
        RuntimeException firstError = null;
        for (ScheduledTask3 handle : toClose) {
            try {
                handle.cancel();
            } catch (RuntimeException e) {
                if (firstError == null) {
                    firstError = e;
                } else {
                    firstError.addSuppressed(e);
                }
            }
        }
        // The first failure is rethrown only after cancel has been called on every copied task.
        if (firstError != null) throw firstError;
    }

    public final boolean isCallSuppressed(IslandType type) {
        // A VISIBLE call slot means suppressed; any exception means not suppressed.
        try {
            // Only the four call types can return true, and each reads only its own slot or
            // ongoing-call view.
            if (type == IslandType.SystemIncomingCall && visibility.smallSlot(NotchLayoutType.INCOMING_SYSTEM_CALL).visibility == View.VISIBLE)
                return true;
            if (type == IslandType.OtherIncomingCall && visibility.smallSlot(NotchLayoutType.INCOMING_OTHER_CALL).visibility == View.VISIBLE)
                return true;
            if (type == IslandType.SystemOngoingCall && visibility.getOngoingSystemCallVisibility() == View.VISIBLE)
                return true;
            return type == IslandType.OtherOngoingCall && visibility.getOngoingOtherCallVisibility() == View.VISIBLE;
        } catch (Exception e) {
            return false;
        }
    }

    public final NativeWindowOwner requireServiceState() {
        // The global owner is fetched on every call and compared by reference, so once the service
        // is replaced this throws instead of returning another service's views.
        NativeWindowOwner result = AppHolder.requireOrientationOwner();
        if (result.service != this.service) {
            throw new IllegalStateException("Service was replaced");
        }
        return result;
    }

    public final boolean isControlPanelVisible() {
        ensureOwnsService();
        DynamicNotchScroller scroller = requireServiceState().views.smallScroller;
        IslandType type = scroller == null ? null : scroller.getCurrentDynamicFunction();
        // A null function counts as Blank, so a missing scroller gives false. shouldShowNotch runs
        // the ownership checks again and may throw.
        return (type == null ? IslandType.Blank : type) != IslandType.Blank && shouldShowNotch() && requireServiceState().isModeAllowed(false);
    }

    public final void completeWhenVisible(ScheduledTask3 task) {
        try {
            // True if either return view is VISIBLE. A failure completes the
            // task with the exception instead.
            boolean shouldComplete = 
                visibility.getMusicReturnVisibility() == View.VISIBLE || 
                visibility.getNotificationReturnVisibility() == View.VISIBLE;
            task.complete(shouldComplete, null);
        } catch (Exception e) {
            task.complete(null, e);
        }
    }

    /**
     * While the music return view is VISIBLE, the action is queued as a task waiter behind
     * StateUpdater mode 1; otherwise it runs immediately on the calling thread.
     */
    public final void runWhenUnlocked(ScheduledTask3 task, Runnable actionIfLocked) {
        if (visibility.getMusicReturnVisibility() == View.VISIBLE) {
            StateUpdater updater = new StateUpdater(this, 1);
            task.addWaiter(new TaskRunner(task, updater, actionIfLocked, 26));
        } else {
            actionIfLocked.run();
        }
    }

    /**
     * The same pattern as runWhenUnlocked, keyed on the notification return view and StateUpdater
     * mode 2.
     */
    public final void runWhenForeground(ScheduledTask3 task, Runnable action) {
        if (visibility.getNotificationReturnVisibility() == View.VISIBLE) {
            StateUpdater updater = new StateUpdater(this, 2);
            task.addWaiter(new TaskRunner(task, updater, action, 26));
        } else {
            action.run();
        }
    }

    /**
     * Priority 0, or a notch that should not show, routes to runWhenForeground. A shown notch with
     * a visible, non-null notification return view queues the action behind StateUpdater mode 0,
     * and every other case goes to runWhenDualNotch.
     */
    public final void runWhenAllowed(ScheduledTask3 task, Runnable mainAction) {
        DynamicNotchScroller scroller = requireServiceState().views.smallScroller;
        int priority = scroller == null ? 0 : scroller.getCurrentDynamicPriority();
        if (priority != 0) {
            if (shouldShowNotch()) {
                ViewVisibilityOwner vis = visibility;
                boolean visible = vis.getNotificationReturnVisibility() == View.VISIBLE;
                if (visible && vis.getNotificationReturnView() != null) {
                    StateUpdater updater = new StateUpdater(this, 0);
                    // The inner TaskRunner binds this gate, the task and mainAction, and is itself
                    // passed as the action of the outer waiter.
                    TaskRunner runner = new TaskRunner(this, task, mainAction, 24);
                    task.addWaiter(new TaskRunner(task, updater, runner, 26));
                    return;
                }
                runWhenDualNotch(task, mainAction);
            } else {
                runWhenForeground(task, mainAction);
            }
        } else {
            runWhenForeground(task, mainAction);
        }
    }

    public final void runWhenDualNotch(ScheduledTask3 task, Runnable action) {
        DynamicNotchScroller scroller = requireServiceState().views.smallScroller;
        boolean inDualMode = scroller != null && scroller.getCurrentDynamicPriority() == 6;
        ViewStateWrapper settings = this.settings;

        // The action waits when the notch is in dual mode (priority 6) with pendingCount 0, or
        // outside dual mode with pendingCount nonzero. For example, priority 6 with 2 pending runs
        // at once, while priority 3 with 2 pending waits behind DispatchRunnable7 mode 1.
        if (inDualMode) {
            if (settings.owner2.pendingCount == 0) {
                DispatchRunnable7 dispatch = new DispatchRunnable7(settings, 0);
                task.addWaiter(new TaskRunner(task, dispatch, action, 26));
            } else {
                action.run();
            }
        } else if (settings.owner2.pendingCount != 0) {
            DispatchRunnable7 dispatch = new DispatchRunnable7(settings, 1);
            task.addWaiter(new TaskRunner(task, dispatch, action, 26));
        } else {
            action.run();
        }
    }

    public final void queryMusicEnabled(ScheduledTask3 task, Consumer cb) {
        // With a media session and media available, the preference decides. With no session but
        // media available, an async request with IndexedItem 0 answers. Without media, the answer
        // is FALSE at once.
        if (NotchOverlay.mediaSession != null && NotchOverlay.mediaAvailable) {
            queryMusicPreference(task, cb);
            return;
        }
        
        if (NotchOverlay.mediaSession == null && NotchOverlay.mediaAvailable) {
            ViewStateWrapper settings = this.settings;
            task.requestAsync(false, new IndexedItem(settings, 0), 
                new KeyholderCallback(this, task, cb, 8));
        } else {
            cb.accept(Boolean.FALSE);
        }
    }

    public final void queryMusicPreference(ScheduledTask3 task, Consumer cb) {
        // isMusicEnabled defaults to true, so a missing key still starts the async request with
        // IndexedItem 1.
        if (((SharedPreferences) prefs.primary).getBoolean("isMusicEnabled", true)) {
            ViewStateWrapper settings = this.settings;
            task.requestAsync(false, new IndexedItem(settings, 1), 
                new ConsumerCallback(this, 12, cb));
        } else {
            cb.accept(Boolean.FALSE);
        }
    }
}
