/*
 * Manages the alarm, timer and stopwatch parts of the island on the main thread. One alarm
 * snapshot is shared by alarmSlot and timerSlot, and one lock model by the timer, stopwatch and
 * expanded-slot controllers. launchTask and createChild start MainThreadSubscriber children;
 * launchTask records its children in runningTasks so close can cancel them before closing the four
 * slot controllers. expandedSlot maps a layout type to the page owned by one of the slots.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

public final class SpecialClockManager implements TaskLauncher, AutoCloseable {

    /**
     * Released in close, with failures logged and the field cleared either way.
     */
    public ListenerRegistration pendingRequest;
    public boolean closed, stopping;
    // Set once by the island show step, so the source is started only once.
    public boolean started;
    public final ModelHolder lock = new ModelHolder(0);
    /** The notification snapshot shared by the clock slots (the lock's snapshot). */
    public final NotificationHolder overlay = (NotificationHolder) lock.snapshot;
    /**
     * close cancels every subscriber in both lists and then empties them.
     */
    public final ArrayList finishedTasks;
    public final ArrayList runningTasks;
    public final IslandContext host;
    public final Handler mainHandler;
    public final ClockAlarmWatcher alarmSlot;
    public final AlarmController timerSlot;
    public final StopwatchController stopwatchSlot;
    public final TimerController expandedSlotHolder;
    /** The alarm snapshot shared by alarmSlot and timerSlot (its active flag is the alarm showing). */
    public final ScanResult alarmState;

    /**
     * Must run on the main thread with non-null host and handler; the snapshot label starts empty,
     * timerSlot also receives alarmSlot, and host must be a NativeScene for the casts to succeed.
     */
    public SpecialClockManager(IslandContext host, Handler handler) {
        ScanResult snapshot = new ScanResult();
        snapshot.label = "";
        this.alarmState = snapshot;
        this.finishedTasks = new ArrayList<>();
        runningTasks = new ArrayList<>();
        checkMainThread();
        Objects.requireNonNull(host);
        this.host = host;
        Objects.requireNonNull(handler);
        this.mainHandler = handler;
        Object shared = ClockAlarmWatcher.SHARED;
        ConditionCheck managerCallback = new ConditionCheck(this, 6);
        ActionCallback3 hostCallback = new ActionCallback3(host, 0);
        AccessibilityService service = host.service;
        this.alarmSlot = new ClockAlarmWatcher(service, snapshot, managerCallback, hostCallback);
        timerSlot = new AlarmController((NativeScene) host, handler, snapshot, this.alarmSlot, lock);
        stopwatchSlot = new StopwatchController(host, handler, lock);
        expandedSlotHolder = new TimerController(host, handler, lock);
    }

    public static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Clock bindings require Main");
        }
    }

    /**
     * Accepts only ALARM, STOPWATCH and TIMER children and throws AppRuntimeException for any
     * other type; the record and its notification must be non-null. The child is returned after
     * DispatchTask5 is handed to its post, and unlike launchTask it is not added to runningTasks.
     */
    @Override
    public final Cancelable createChild(NotificationType childType, NotificationRecord5 nr,
                                        FeatureFlagSupplier featureFlags, ProgressListener2 listener) {
        if (childType != NotificationType.ALARM && childType != NotificationType.STOPWATCH
                && childType != NotificationType.TIMER) {
            String message = "actual Special child " + childType;
            throw new AppRuntimeException(message);
        }
        Objects.requireNonNull(nr);
        Objects.requireNonNull((StatusBarNotification) nr.notification);
        ConditionCheck3 conditionCheck = new ConditionCheck3(this, 2, featureFlags);
        Handler handler = this.mainHandler;
        IslandContext host = this.host;
        MainThreadSubscriber child = new MainThreadSubscriber((NativeScene) host, handler, conditionCheck, listener);
        child.post(new DispatchTask5(this, child, childType, nr, 3));
        return child;
    }

    public final boolean isActive() {
        return !closed && host.isActiveService(host.service);
    }

    @Override
    public final void close() {
        checkMainThread();
        if (closed) {
            return;
        }
        closed = true;
        ListenerRegistration pending = this.pendingRequest;
        if (pending != null) {
            try {
                StringFormatter.release(pending);
            } catch (Exception cleanupError) {
                host.logActionFailure(cleanupError);
            } finally {
                this.pendingRequest = null;
            }
        }
        // Iterating over copies lets a cancel callback remove entries from the live lists without
        // a ConcurrentModificationException.
        Iterator it = new ArrayList<>(runningTasks).iterator();
        while (it.hasNext()) {
            MainThreadSubscriber task = (MainThreadSubscriber) it.next();
            task.cancel();
        }
        runningTasks.clear();
        it = new ArrayList<>(finishedTasks).iterator();
        while (it.hasNext()) {
            MainThreadSubscriber task = (MainThreadSubscriber) it.next();
            task.cancel();
        }
        finishedTasks.clear();
        this.timerSlot.close();
        this.stopwatchSlot.close();
        this.expandedSlotHolder.close();
        this.alarmSlot.close();
    }

    /**
     * The one-element array lets the cleanup callback, built before the subscriber exists, reach
     * it once child[0] is set. The subscriber joins runningTasks before subscribing, so close can
     * cancel it even while the subscription is in progress.
     */
    public final void launchTask(NotifEvent event, StatusNotification stackItem, boolean isLiveUpdate) {
        final MainThreadSubscriber[] child = { null };
        ConditionCheck3 conditionCheck = new ConditionCheck3(this, 1, event);
        TaskCleanupCallback cleanupCallback = new TaskCleanupCallback(this, child, 0);
        MainThreadSubscriber sesKey = new MainThreadSubscriber((NativeScene) this.host, mainHandler,
                conditionCheck, cleanupCallback);
        child[0] = sesKey;
        runningTasks.add(sesKey);
        sesKey.subscribeActual(new ActionDispatcher(this, 2, stackItem),
                new NotificationConsumer3(0, this, stackItem, sesKey, isLiveUpdate));
    }

    /**
     * Chooses by ordinal: 12 returns timerSlot's clock page, 13 the stopwatch control and 15 the
     * expandedSlotHolder view; any other layout type throws IllegalArgumentException.
     */
    public final ClockPageController expandedSlot(LayoutType layoutType) {
        int ordinal = layoutType.ordinal();
        if (ordinal != 12) {
            if (ordinal != 13) {
                if (ordinal != 15) {
                    throw new IllegalArgumentException("Actual Clock expanded slot required");
                }
                return expandedSlotHolder.view;
            }
            return stopwatchSlot.control;
        }
        return timerSlot.clockPage;
    }
}
