package app.notch;

import android.view.View;

import java.util.Objects;

/**
 * Steps for closing the notification page. Each step runs only through the request's runIfActive,
 * so an ended lifecycle stops the chain.
 */
public final class StepRunnable5 implements Runnable {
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
                        NotificationPageManager remote118 = holder;
                        remote118.getClass();
                        StepRunnable5 torus118 = new StepRunnable5(remote118, request, 1);
                        // Step 1 is deferred behind the activity check.
                        request.runIfActive(torus118);
                    }
            break;
            case 1: {
                        NotificationPageManager remote119 = holder;
                        PageLifecycle token119 = request;
                        // The overlay is switched off before either path below.
                        remote119.viewFactory.island.overlay.setActive(false);
                        StepRunnable5 next119 = new StepRunnable5(remote119, token119, 2);
                        // With status 0, step 2 runs only after the kind-6 dispatch. Otherwise
                        // step 2 runs directly.
                        if (remote119.session.host.visibilityState.expandedSlot(LayoutType.NOTIFICATION).visibility == View.VISIBLE) {
                            NotificationController controller119 = remote119.session;
                            Objects.requireNonNull(controller119);
                            RequestSource source119 = new RequestSource(controller119, 0);
                            RunnableTask then119 = new RunnableTask(remote119, 4, next119);
                            // Kind 6 takes the lifecycle as owner, the factory as payload and the
                            // follow-up as extra.
                            DispatchTask7 dispatch119 = new DispatchTask7(token119, source119, then119, 6);
                            token119.runIfActive(dispatch119);
                        } else {
                            next119.run();
                        }
                    }
            break;
            case 2: {
                        NotificationPageManager remote120 = holder;
                        PageLifecycle token120 = request;
                        remote120.controller.setExpanded(false);
                        NotificationController nt120 = remote120.session;
                        // With status 0, an extra task is queued for the quick layout.
                        if (nt120.host.visibilityState.expandedSlot(LayoutType.QUICK).visibility == View.VISIBLE) {
                            nt120.host.panelHost.taskQueue.enqueue(new ErrorDispatcher(nt120, 13));
                        }
                        // The final step ends the lifecycle with no error.
                        token120.completeWithError(null);
                    }
            break;
            // Any step value other than 0, 1 or 2 runs the kind-6 dispatch with a click task as
            // its follow-up.
            default: {
                        NotificationController world121 = holder.session;
                        Objects.requireNonNull(world121);
                        RequestSource source121 = new RequestSource(world121, 1);
                        PageLifecycle token121 = request;
                        ClickDispatchTask click121 = new ClickDispatchTask(token121, 0);
                        DispatchTask7 next121 = new DispatchTask7(token121, source121, click121, 6);
                        token121.runIfActive(next121);
                    }
            break;
        }
    }
}
