/*
 * Tracks the main-thread tasks started for an island host and cancels all of them on close.
 * scheduleTask and openStandby create a task, record it in the synchronized set and start its
 * chain through runSafely. startWithMode, startGuarded, runWhenReady and awaitTask continue a task
 * with starters and consumers chosen by mode. openStandby's task keeps running only while the set
 * is open and the host's service is active, and restart does nothing once the set is closed.
 */
package app.notch;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CancellationException;

public final class PendingTaskSet implements AutoCloseable {
    /**
     * Bound to the main looper, so work posted through it runs on the main thread.
     */
    public final Handler handler;
    public final IslandContext owner;
    /**
     * Synchronized set of MainThreadSubscriber tasks; close copies it while holding the set's own
     * monitor.
     */
    public final Set tasks;
    /**
     * Volatile, so a close on one thread is seen by checks running on other threads.
     */
    public volatile boolean closed;

    public PendingTaskSet(final IslandContext host) {
        this.handler = new Handler(Looper.getMainLooper());
        this.tasks = Collections.synchronizedSet(new HashSet());
        this.owner = host;
    }

    /**
     * Null, cancellation, IllegalStateException and WrappedException errors pass through
     * unchanged; any other error is logged on the host and becomes null. Example: an IOException
     * is logged and yields null.
     */
    public static Exception filterError(final IslandContext host, final Exception e) {
        if (e != null && !(e instanceof CancellationException) && !(e instanceof IllegalStateException)) {
            if (e instanceof WrappedException) {
                return e;
            }
            host.logActionFailure(e);
            return null;
        }
        return e;
    }

    public final void startWithMode(final MainThreadSubscriber task, final NotifOptions options, final int mode) {
        StreamStarter starter;
        // Modes 0 through 6 map to StreamStarter kinds 2 through 8, the mode plus two. Example:
        // mode 3 starts kind 5.
        switch (mode) {
            case 0:
                starter = new StreamStarter(this, task, 2);
                break;
            case 1:
                starter = new StreamStarter(this, task, 3);
                break;
            case 2:
                starter = new StreamStarter(this, task, 4);
                break;
            case 3:
                starter = new StreamStarter(this, task, 5);
                break;
            case 4:
                starter = new StreamStarter(this, task, 6);
                break;
            case 5:
                starter = new StreamStarter(this, task, 7);
                break;
            case 6:
                starter = new StreamStarter(this, task, 8);
                break;
            default:
                // unknown modes wait for the task instead
                awaitTask(task, options);
                return;
        }
        // The toggle consumer receives the original mode, not the starter kind.
        task.subscribeActual(starter, new NotificationToggleConsumer(this, task, options, mode));
    }

    public final MainThreadSubscriber scheduleTask(final NotifOptions options, final ResultCallback12 callback) {
        // A one-slot array lets the TaskCallback3 reach the task, which is built after it.
        final MainThreadSubscriber[] taskRef = { null };
        final Handler targetHandler = this.handler;
        final ConditionCheck3 conditionCheck = new ConditionCheck3(this, 15, options);
        final TaskCallback3 start = new TaskCallback3(this, taskRef, callback, 7);
        final IslandContext host = this.owner;
        final MainThreadSubscriber task = new MainThreadSubscriber((NativeScene) host, targetHandler, conditionCheck, start);
        taskRef[0] = task;
        // Recorded before the chain starts, so a close during the first step still finds and
        // cancels it.
        this.tasks.add(task);
        final TransitionTask2 finishedGuard = new TransitionTask2(this, task, options, 1);
        // A kind 1 TransitionTask2 is the first step, run through the task's runSafely.
        task.runSafely(finishedGuard);
        return task;
    }

    /**
     * Charging began with the lock screen up and the screen off: with standby on
     * (enable_stand_by_mode, PreferenceSupplier 0) the standby clock of the chosen face
     * (enable_stand_by_mode_number, PreferenceSupplier 1) opens through the standby session
     * (ActionDispatcher's task kind); callback hears the end, a task the set still holds.
     */
    public final MainThreadSubscriber openStandby(final ResultCallback12 callback) {
        final MainThreadSubscriber[] taskRef = { null };
        final MainThreadSubscriber task = new MainThreadSubscriber((NativeScene) this.owner, this.handler,
                () -> !this.closed && this.owner.isActiveService(this.owner.service),
                new TaskCallback3(this, taskRef, callback, 7));
        taskRef[0] = task;
        this.tasks.add(task);
        task.runSafely(() -> task.submitToExecutor(new PreferenceSupplier(this, 0), enabled -> {
            // A disabled standby setting ends the task with a null error before the face is read.
            if (!((Boolean) enabled).booleanValue()) {
                task.onError(null);
                return;
            }
            task.submitToExecutor(new PreferenceSupplier(this, 1), face -> task.subscribeActual(
                    new ActionDispatcher(this, 3, face), opened -> task.onError(null)));
        }));
        return task;
    }

    /** Starts the restore chain again for the options on a fresh task; failures are logged by filterError. */
    public final void restart(final NotifOptions options) {
        if (!this.closed) {
            scheduleTask(options, (value, error) -> { });
        }
    }

    @Override
    public final void close() {
        // Set first, so restart and openStandby's condition see the set as closed before the tasks
        // are cancelled.
        this.closed = true;
        HashSet tasks;
        synchronized (this.tasks) {
            // Copied and cleared under the set's monitor, then cancelled outside it, so cancel
            // code never runs while the monitor is held and each recorded task is cancelled once.
            tasks = new HashSet<>(this.tasks);
            this.tasks.clear();
        }
        for (MainThreadSubscriber task : (HashSet<MainThreadSubscriber>) tasks) {
            task.cancel();
        }
    }

    public final void startGuarded(final MainThreadSubscriber task, final NotifOptions options) {
        final IslandContext host = this.owner;
        // onMainReturn runs on the host before the guarded stream starts; both the starter and the
        // consumer use kind 10.
        host.onMainReturn();
        task.subscribeActual(new StreamStarter(this, task, 10), new NotificationToggleConsumer(this, task, options, 10));
    }

    public final void runWhenReady(MainThreadSubscriber task) {
        final DeferredViewTask finishedTask = new DeferredViewTask(this, 19, task);
        final IslandContext host = this.owner;
        // With no active shortcuts, finishedTask waits for the transport gate's return-value task;
        // otherwise it runs at once.
        if (host.shortcutOwner.activeCount() == 0) {
            final NotchPresentGate controller = host.transportOwner;
            Objects.requireNonNull(controller);
            task.subscribeActual(new ReturnValueTask(controller), new ResultDispatcher2(finishedTask, 2));
            return;
        }
        finishedTask.run();
    }

    public final void awaitTask(final MainThreadSubscriber task, final NotifOptions wait) {
        final TransitionTask2 finishedGuard = new TransitionTask2(this, wait, task);
        // A sticky wait skips reading PreferenceSupplier 4 and runs the guard directly; otherwise
        // the guard runs after that preference value is delivered.
        if (!wait.sticky) {
            task.submitToExecutor(new PreferenceSupplier(this, 4), new ResultDispatcher2(finishedGuard, 3));
        } else {
            finishedGuard.run();
        }
    }
}
