/*
 * Drives the flashlight variant of the island on the main thread. It owns a set of pending
 * RecordingTasks, the camera torch callback, and the overlay and motion helper that attachOverlay
 * creates lazily. Every task comes from createTask, which captures the current epoch and adds the
 * task to pendingWork; close and hide bump the epoch and cancel pending work. turnOn builds a show
 * task and either runs it or chains it behind the small-slot task. scheduleTask replaces the
 * current hide task, and close releases everything once, collecting failures into a single
 * exception.
 */
package app.notch;

import android.content.SharedPreferences;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.zentenix.notchscreenview.service.MyAccesibilityService;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.function.BooleanSupplier;

public final class TorchController implements AutoCloseable {
    /**
     * Fixed ordering of eighteen layout kinds, calls first and the standby clocks last.
     */
    public static final LayoutType[] ORDERED_KINDS;

    public final NativeScene host;
    /**
     * Bound to the main looper, so posted work runs on the same thread that requireMainThread
     * enforces for the entry points.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final SharedPreferences prefs;
    public final IslandAnimationController settings;
    /**
     * Every task made by createTask is added here; retireAll cancels from a copy and clears the
     * set only on full retirement.
     */
    public final HashSet pendingWork = new HashSet<>();
    public final DelayedTask hideRunnable = new DelayedTask(this, 1);
    public final TorchModeListener torchCallback = new TorchModeListener(this, 1);
    public long lastTick;
    public RecordingTask pendingTask;
    /**
     * The task most recently started by scheduleTask; the next call cancels it first, and
     * retireAll drops the reference.
     */
    public RecordingTask hideTask;
    /**
     * Spared by retireAll(false), so hide leaves it running; only full retirement from close
     * clears it.
     */
    public RecordingTask retainedTask;
    public MotionHost overlay;
    public ArtworkMotionController helper;
    public CameraManager cameraManager;
    /**
     * Incremented by close and by a visible hide; createTask hands the value current at creation
     * to each task's guard.
     */
    public long epoch = 1L;
    public boolean available;
    /**
     * Tells close whether torchCallback must be unregistered from cameraManager.
     */
    public boolean callbackRegistered;
    /** Set once the island's show has started looking for a flash camera. */
    public boolean started;
    public boolean closed;
    public boolean suppressAnimation;
    public long sequence;

    static {
        ORDERED_KINDS = (new LayoutType[]{LayoutType.ONGOING_SYSTEM_CALL, LayoutType.ONGOING_OTHER_CALL, LayoutType.INCOMING_SYSTEM_CALL,
                LayoutType.INCOMING_OTHER_CALL, LayoutType.NOTIFICATION, LayoutType.ALARM, LayoutType.STOPWATCH, LayoutType.TIMER, LayoutType.SCREEN_RECORDING,
                LayoutType.VOICE_RECORDING, LayoutType.FIND_DIRECTION, LayoutType.BLUETOOTH, LayoutType.SINGLE_NOTIFICATION,
                LayoutType.FACE_UNLOCK, LayoutType.UNASSIGNED, LayoutType.WEATHER, LayoutType.ANALOG_STANDBY, LayoutType.DIGITAL_STANDBY});
    }

    /**
     * Must be built on the main thread; prefs and the animation controller are taken from the host
     * once, here.
     */
    public TorchController(NativeScene host) {
        requireMainThread();
        Objects.requireNonNull(host);
        this.host = host;
        prefs = CompatHelper.getTimePrefs(host.service);
        settings = host.session.getAnimationController();
    }

    /**
     * A missing id gives null, which isInstance rejects, so both a missing view and a wrong type
     * throw with the id in the message.
     */
    public static View findTypedView(View root, int id, Class type) {
        View found = root.findViewById(id);
        if (type.isInstance(found)) {
            return (View) type.cast(found);
        } else {
            throw new IllegalStateException(StringFormatter.concat(id, "Missing original Torch ID/type: "));
        }
    }

    /**
     * Keeps the first failure and attaches later ones as suppressed. For example, null then e1
     * gives e1; e1 then e2 gives e1 with e2 suppressed. The identity check matters because
     * addSuppressed rejects an exception added to itself.
     */
    public static Exception mergeFailure(Exception first, Exception later) {
        if (first == null) {
            return later;
        } else {
            if (first != later) {
                first.addSuppressed(later);
            }

            return first;
        }
    }

    public static void requireMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Torch requires Main");
        }
    }

    /**
     * Cancels from a copy, so a cancel that changes pendingWork does not break the loop; every
     * task is tried, and the merged failures are thrown once at the end. Partial retirement leaves
     * the canceled tasks in the set.
     */
    public final void retireAll(boolean all) {
        this.hideTask = null;
        Exception failure = null;
        Iterator iterator = (new HashSet<>(this.pendingWork)).iterator();

        while (iterator.hasNext()) {
            RecordingTask task = (RecordingTask) iterator.next();
            // the retained task survives a partial retirement
            if (all || task != this.retainedTask) {

                try {
                    task.cancel();
                } catch (Exception e) {
                    failure = mergeFailure(failure, e);
                }
            }
        }

        if (all) {
            this.pendingWork.clear();
            this.retainedTask = null;
        }

        if (failure != null) {
            throw new IllegalStateException("Native Torch work retirement failed", failure);
        }
    }

    @Override
    public final void close() {
        requireMainThread();

        // Repeat calls do nothing; the flag is set first, so a failing step cannot lead to a
        // second release.
        if (!this.closed) {
            this.closed = true;
            this.epoch += 1;
            Exception failure = null;

            try {
                this.retireAll(true);
            } catch (Exception e) {
                failure = e;
            }
            // Drops hideRunnable and anything else still posted to this handler.
            this.handler.removeCallbacksAndMessages(null);

            try {
                if (this.callbackRegistered) {
                    this.cameraManager.unregisterTorchCallback(this.torchCallback);
                }
            } catch (Exception e) {
                failure = mergeFailure(failure, e);
            }

            // Cleared even when unregistering threw, so no later attempt is made.
            this.callbackRegistered = false;

            try {
                if (this.helper != null) {
                    this.helper.close();
                }
            } catch (Exception e) {
                failure = mergeFailure(failure, e);
            }

            try {
                if (this.overlay != null) {
                    this.overlay.close();
                }
            } catch (Exception e) {
                failure = mergeFailure(failure, e);
            }

            // References are dropped regardless of failures; then one exception wraps the first
            // failure, with the rest suppressed.
            this.overlay = null;
            this.helper = null;
            this.cameraManager = null;

            if (failure != null) {
                throw new IllegalStateException("Native Torch release failed", failure);
            }
        }
    }

    /**
     * When the flashlight's small slot is visible and animation is not suppressed, the show task
     * runs only through the dispatchers subscribed to the small-slot task; otherwise it runs
     * straight away.
     */
    public final void turnOn() {
        RecordingTask task = this.createTask(
                new FeatureFlagSupplier(this, 10), null
        );
        DeferredViewTask showTask = new DeferredViewTask(this, 22, task);

        if (!this.suppressAnimation && this.host.state.smallSlot(NotchLayoutType.FLASHLIGHT).visibility == View.VISIBLE) {
            IslandContext host = this.host;
            Objects.requireNonNull(host);
            task.subscribe(
                    new CallbackDispatcher4(host, 17),
                    new ResultDispatcher2(showTask, 7)
            );
        } else {
            showTask.run();
        }
    }

    /**
     * True only when the controller is available and not closed, the host's service is active, and
     * the resident service is installed and is the current accessibility service instance. If an
     * overlay exists, its view must also be the expanded flash slot's view and sit in the expanded
     * container; with no overlay those checks are skipped.
     */
    public final boolean isFlashAvailable() {
        if (this.available && !this.closed) {
            IslandContext activeHost = this.host;
            if (activeHost.isActiveService(activeHost.service)) {
                IslandContext configuredHost = this.host;
                if (configuredHost.config.isResidentServiceInstalled()) {
                    IslandContext serviceHost = this.host;
                    boolean current;
                    if (serviceHost.service == MyAccesibilityService.activeInstance()) {
                        current = true;
                    } else {
                        current = false;
                    }

                    if (current) {

                        if (this.overlay != null) {
                            overlayCheck:
                            {
                                current = true;
                                if (this.host.state.expandedSlot(LayoutType.FLASH).view == this.overlay.view) {
                                    if (this.overlay.view.getParent() == this.host.views.expandedContainer) {
                                        break overlayCheck;
                                    }
                                }

                                current = false;
                            }
                        }

                        return current;
                    }
                }
            }
        }

        return false;
    }

    /**
     * With an overlay already present the runnable runs now; otherwise the overlay and motion
     * helper are created first, and the runnable waits for the task through the chained
     * subscriber.
     */
    public final void attachOverlay(RecordingTask tw, Runnable runnable) {
        if (this.overlay != null) {
            runnable.run();
        } else {
            this.overlay = new MotionHost(this);
            this.helper = new ArtworkMotionController(this.host, this.overlay, this);
            tw.subscribe(new ChainedTransformer(this, tw, 0), new RunnableConsumer2(7, runnable));
        }
    }

    /**
     * Cancellation is expected when work is retired, so only other errors reach the host.
     */
    public final void reportError(Exception e) {
        if (!(e instanceof CancellationException)) {
            this.host.reportError(e);
        }
    }

    public final void hide() {
        requireMainThread();

        if (this.isFlashAvailable()) {
            LayoutType flash = LayoutType.FLASH;
            boolean visible = true;
            if (this.host.state.expandedSlot(flash).visibility != View.VISIBLE) {
                visible = false;
            }

            // Hiding acts only when the expanded flash slot is visible; the new epoch and partial
            // retirement keep the retained task alive.
            if (visible) {
                this.epoch += 1;
                Exception failure = null;
                try {
                    this.retireAll(false);
                } catch (Exception e) {
                    failure = e;
                }
                this.handler.removeCallbacks(this.hideRunnable);

                try {
                    if (this.helper != null) {
                        FlashType flashType = FlashType.FLASH;
                        ArtworkMotionController.requireMainForTorch();
                        // Only the flash motion is removed from the helper's map and canceled;
                        // other motions stay.
                        NotchTransitionController motion = (NotchTransitionController) ((EnumMap) this.helper.motions).remove(flashType);
                        if (motion != null) {
                            motion.cancel();
                        }
                    }
                } catch (Exception e) {
                    failure = mergeFailure(failure, e);
                }

                if (this.overlay != null) {
                    try {
                        this.overlay.reset();
                    } catch (Exception e) {
                        failure = mergeFailure(failure, e);
                    }

                    // The overlay views and the expanded slot state are set to GONE even when
                    // reset threw.
                    this.overlay.view.setVisibility(View.GONE);
                    this.host.state.setExpandedVisibility(flash, View.GONE);
                    this.overlay.secondaryView.setVisibility(View.GONE);
                }

                if (failure != null) {
                    throw new IllegalStateException("Native Torch hide retirement failed", failure);
                }
            }
        }
    }

    /**
     * The holder array lets the callback reach the task, which does not exist yet when the
     * callback is built; it is filled right after construction.
     */
    public final RecordingTask createTask(BooleanSupplier supplier, ResultCallback12 callback) {
        long currentEpoch = this.epoch;
        RecordingTask[] holder = new RecordingTask[1];
        Handler taskHandler = this.handler;
        ActivityGuard guard = new ActivityGuard(this, currentEpoch, supplier);
        TaskCallback3 taskCallback = new TaskCallback3(this, holder, callback, 8);
        NativeScene taskHost = this.host;
        RecordingTask task = new RecordingTask(taskHost, taskHandler, guard, taskCallback);
        holder[0] = task;
        this.pendingWork.add(task);
        return task;
    }

    /**
     * The field is cleared before the previous task is canceled, so that task is no longer current
     * while it is being canceled; the new task becomes hideTask before it is submitted.
     */
    public final RecordingTask scheduleTask(boolean enabled, BooleanSupplier supplier, ResultCallback12 callback) {
        requireMainThread();
        RecordingTask previous = this.hideTask;
        this.hideTask = null;

        if (previous != null) {
            previous.cancel();
        }

        RecordingTask task = this.createTask(supplier, callback);
        this.hideTask = task;
        task.submit(new FlashlightSource(this, 2), new TaskResultHandler(this, task, enabled));
        return task;
    }
}
