/*
 * Drives a notification page's collapse as numbered steps, each step building the next and handing
 * it to the PageLifecycle so it runs only while that lifecycle is active. Step 0 re-enters as step
 * 1; step 1 deactivates the overlay and, when the expanded notification slot is visible, first
 * runs a request through a kind-6 DispatchTask7 before step 2. Step 2 collapses, queues quick-slot
 * work and completes the lifecycle; any other step value runs a separate request ending in a click
 * task.
 */
package app.notch;

import android.view.View;

import java.util.Objects;

public final class StepRunnable5 implements Runnable {
    /**
     * 0, 1 and 2 select the chained steps; any other value takes the default branch.
     */
    public final int step;
    public final NotificationPageManager holder;
    public final PageLifecycle request;

    public StepRunnable5(NotificationPageManager holder, PageLifecycle request, int step) {
        this.step = step;
        this.holder = holder;
        this.request = request;
    }

    @Override
    public final void run() {
        switch (step) {
            case 0: {
                        NotificationPageManager manager = holder;
                        manager.getClass();
                        StepRunnable5 next = new StepRunnable5(manager, request, 1);
                        // Step 1 runs only if the lifecycle is still active when it is reached.
                        request.runIfActive(next);
                    }
            break;
            case 1: {
                        NotificationPageManager manager = holder;
                        PageLifecycle lifecycle = request;
                        // The overlay is deactivated before either branch, so it is off even when
                        // step 2 runs synchronously.
                        manager.viewFactory.island.overlay.setActive(false);
                        StepRunnable5 next = new StepRunnable5(manager, lifecycle, 2);
                        // With the expanded notification slot visible, step 2 becomes the
                        // completion of a kind-6 request with source kind 0; otherwise it runs
                        // immediately within this call.
                        if (manager.session.host.visibilityState.expandedSlot(LayoutType.NOTIFICATION).visibility == View.VISIBLE) {
                            NotificationController controller = manager.session;
                            Objects.requireNonNull(controller);
                            RequestSource source = new RequestSource(controller, 0);
                            RunnableTask then = new RunnableTask(manager, 4, next);
                            DispatchTask7 dispatch = new DispatchTask7(lifecycle, source, then, 6);
                            lifecycle.runIfActive(dispatch);
                        } else {
                            next.run();
                        }
                    }
            break;
            case 2: {
                        NotificationPageManager manager = holder;
                        PageLifecycle lifecycle = request;
                        manager.controller.setExpanded(false);
                        NotificationController controller = manager.session;
                        // Work for a visible quick slot is queued on the panel host's task queue
                        // rather than run inline.
                        if (controller.host.visibilityState.expandedSlot(LayoutType.QUICK).visibility == View.VISIBLE) {
                            controller.host.panelHost.taskQueue.enqueue(new ErrorDispatcher(controller, 13));
                        }
                        // The lifecycle completes with no error whether or not the quick slot was
                        // visible.
                        lifecycle.completeWithError(null);
                    }
            break;
            default: {
                        NotificationController controller = holder.session;
                        Objects.requireNonNull(controller);
                        RequestSource source = new RequestSource(controller, 1);
                        PageLifecycle lifecycle = request;
                        ClickDispatchTask click = new ClickDispatchTask(lifecycle, 0);
                        // Default path: the same kind-6 pattern, with request source kind 1 and a
                        // ClickDispatchTask as the completion.
                        DispatchTask7 dispatch = new DispatchTask7(lifecycle, source, click, 6);
                        lifecycle.runIfActive(dispatch);
                    }
            break;
        }
    }
}
