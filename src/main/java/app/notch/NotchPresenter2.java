/*
 * Adapts a NotificationSession to NotchLayoutInfo by reading through the session's
 * NativeWindowOwner (host.host). The geometry getters delegate to the feature controller's
 * flashOwner, and the window list and service come from the window owner. Three methods also act
 * on the session: enqueue feeds its NotifQueue, scheduleRefresh posts a page-manager task to the
 * main handler, and updateWindowFlags makes the big notification window focusable.
 */
package app.notch;

import android.view.WindowManager;
import android.widget.TextView;

import com.zentenix.notchscreenview.service.MyAccesibilityService;

import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public final class NotchPresenter2 implements NotchLayoutInfo {

    public final NotificationSession host;

    public NotchPresenter2(NotificationSession controller) {
        this.host = controller;
    }

    public final List getItems() {
        return host.host.notificationWindows;
    }

    public final boolean isOwnService(MyAccesibilityService service) {
        NotificationSession controller = host;
        // Identity comparison against the owner's service instance; the session must also still be
        // bound.
        return service == controller.host.service && controller.isBound();
    }

    public final boolean isEnabled() {
        return host.notifState.enabled;
    }

    // The notch layout values, as the scene's geometry owner holds them.
    public final Float getThreshold() {
        return host.host.featureController.flashOwner.getThreshold();
    }

    public final float getScale() {
        return host.host.featureController.flashOwner.getScale();
    }

    public final NotchInfo getState() {
        return host.host.featureController.flashOwner.getState();
    }

    public final int getIndex() {
        return host.host.featureController.flashOwner.getIndex();
    }

    public final TextView getTitleView() {
        return host.host.featureController.flashOwner.getTitleView();
    }

    public final void enqueue(NotificationEntry entry) {
        NotifQueue notifQueue = host.dispatchQueue;
        notifQueue.getClass();
        // Silent entries (updates, re-shows: never a popup) skip the queue and are posted straight
        // to the main thread.
        if (entry.silent) {
            notifQueue.postToMain(new TaskDispatcher(notifQueue, 26, entry));
            return;
        }
        // Non-silent entries are appended only while the queue reports ready; otherwise they are
        // dropped. tryDispatch is called after unlocking and takes the lock again itself.
        ReentrantLock lock = notifQueue.lock;
        lock.lock();
        try {
            if (!notifQueue.isReady()) {
                return;
            }
            notifQueue.queue.addLast(entry);
        } finally {
            lock.unlock();
        }
        notifQueue.tryDispatch();
    }

    public final void scheduleRefresh() {
        NotificationPageManager pageManager = host.actionHandler;
        pageManager.ensureActive();
        // The same StepRunnable5 is registered as the lifecycle's timeout callback and also posted
        // immediately to the main handler.
        PageLifecycle lifecycle = pageManager.createTask(new ErrorReportingCallback(pageManager, 0));
        StepRunnable5 step = new StepRunnable5(pageManager, lifecycle, 0);
        lifecycle.timeoutCallback = step;
        pageManager.mainHandler.post(step);
    }

    /**
     * Nothing happens while bigParams is null. Otherwise focusRequested is set even with no
     * attached windows, but clearing FLAG_NOT_FOCUSABLE and re-applying the layout happen only
     * when windows are attached.
     */
    public final void updateWindowFlags() {
        NotificationSession controller = host;
        NativeWindowOwner host2 = controller.host;
        WindowManager.LayoutParams layoutParams = host2.bigParams;
        if (layoutParams != null) {
            controller.notifState.focusRequested = true;
            if (host2.hasAttachedWindows()) {
                layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                host2.windowManager.updateViewLayout(controller.views.bigLayout, layoutParams);
            }
        }
    }
}
