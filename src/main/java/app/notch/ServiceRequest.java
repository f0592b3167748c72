/*
 * Two-step background job for a round-notification presenter. Step 0 aborts through the callback
 * when the notch is not ready. Otherwise it applies the flexible layout and refreshes position and
 * visibility when nothing blocks that. It then queues step 1 on the callback's I/O executor while
 * the callback is alive. Step 1 reads the rotation preference and posts the value to the main
 * thread inside a multi-action runnable.
 */
package app.notch;

import android.content.SharedPreferences;
import android.view.View;

import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;

import java.util.concurrent.FutureTask;

/** Background steps of a RoundNotifPresenter task: state sync, then the rotation preference read. */
public final class ServiceRequest implements Runnable {
    public final int action;
    public final RoundNotifPresenter presenter;
    public final ServiceTask callback;

    public ServiceRequest(RoundNotifPresenter presenter, ServiceTask callback, int action) {
        this.action = action;
        this.presenter = presenter;
        this.callback = callback;
    }

    @Override
    public final void run() {
        boolean rotation;
        switch (this.action) {
            case 0:
                RoundNotifPresenter presenter3 = this.presenter;
                ServiceTask callback3 = this.callback;
                if (!presenter3.sessionHost.owner.config.isNotchReady()) {
                    // fail(null) signals an abort without an exception, and no later step is
                    // queued.
                    callback3.fail(null);
                    return;
                }
                View current = presenter3.visibility.current();
                if (current != null) {
                    // The current view must be a FlexibleRelativeLayout; any other type throws
                    // ClassCastException here.
                    presenter3.sessionHost.owner.applyFlexibleLayout((FlexibleRelativeLayout) current);
                }
                // An auto-expand while a size animation is running blocks the refresh below.
                boolean interruptLock = presenter3.sessionHost.owner.config.shouldAutoExpand()
                        && SizeAnimator.hasActiveAnimation();
                IslandContext presenter3Holder = presenter3.sessionHost.owner;
                // The refresh runs only with no pending config change, no interrupting animation,
                // the lock feature inactive and a notch state of zero or more.
                if (!presenter3Holder.config.configChanged
                        && !interruptLock
                        && !presenter3Holder.lockGate.isFeatureActive(true)
                        && presenter3Holder.config.notchState >= 0) {
                    presenter3Holder.config.layoutBinder.refresh();
                    presenter3Holder.config.updateNotchPosition();
                    NativeWindowOwner currentView = presenter3.currentOverlay();
                    DynamicNotchScroller scroller = currentView.views.smallScroller;
                    if (scroller != null
                            && scroller.getCurrentDynamicPriority() == 6) {
                        presenter3.hide();
                    } else {
                        presenter3.show();
                    }
                    // The music slot is reset only when the refresh ran.
                    presenter3.sessionHolder.resetSlot(PlaybackSource.MUSIC);
                }
                ServiceRequest nextInit = new ServiceRequest(presenter3, callback3, 1);
                // Step 1 is queued only while the callback is alive; otherwise step 0 ends here.
                if (callback3.isAlive()) {
                    BackgroundCallable work = new BackgroundCallable(callback3, 3, nextInit);
                    FutureTask task = new CleanupFuture(callback3, work, 1);
                    synchronized (callback3) {
                        // A task that is no longer active accepts no more work
                        if (!callback3.alive.get()) {
                            return;
                        }
                        // The task is recorded in the callback's list before it is executed.
                        callback3.tasks.add(task);
                    }
                    try {
                        callback3.scheduler.ioExecutor.execute(task);
                    } catch (Exception e) {
                        // A failing submit cancels the future and posts the exception to the main
                        // thread as an error.
                        task.cancel(false);
                        callback3.postToMain(new ErrorNotifier(callback3, e, 0));
                    }
                }
                return;
            default:
                RoundNotifPresenter presenter19 = this.presenter;
                {
                    boolean rotationResult;
                    try {
                        // Rotation counts as enabled when the key is missing or cannot be read.
                        rotationResult = ((SharedPreferences) presenter19.preferences.secondary)
                                .getBoolean("key_rotation_enable", true);
                    } catch (Exception e) {
                        rotationResult = true;
                    }
                    rotation = rotationResult;
                }
                ServiceTask callback19 = this.callback;
                callback19.postToMain(new MultiActionRunnable(presenter19, callback19, rotation, 3));
                return;
        }
    }
}
