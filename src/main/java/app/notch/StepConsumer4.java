/*
 * Runs, according to step, one action for a TimerController and then reports through
 * completion.onError(null) on every path except the last one of step 2. Step 0 handles "View",
 * step 1 resets, and any step other than 0, 1 or 2 deactivates the session. Step 2 asks the scene
 * to dismiss, hides the overlay, clears the alarm flag on alarm pages, and then deactivates when
 * the page's entitlement status is 0. Otherwise it subscribes a follow-up pair whose consumer runs
 * step 3.
 */
package app.notch;

import android.view.View;

import java.util.function.Consumer;

/**
 * Runs one step of a page action and reports completion.
 */
public final class StepConsumer4 implements Consumer {

    public final TimerController owner;
    public final MainThreadSubscriber completion;
    public final int step;

    public StepConsumer4(TimerController owner, MainThreadSubscriber completion, int step) {
        this.step = step;
        this.owner = owner;
        this.completion = completion;
    }

    @Override
    public void accept(Object aVoid) {
        switch (step) {
        case 0:
            owner.handleAction("View");
            completion.onError(null);
            break;
        case 1:
            owner.reset();
            completion.onError(null);
            break;
        case 2:
            NativeScene scene = (NativeScene) owner.host;
            // A refused dismiss ends the step with no changes to the views.
            if (!scene.config.requestDismiss(false)) {
                completion.onError(null);
                break;
            }
            ClockPageController page = owner.view;
            NotchPage mode = page.pageKind;
            View overlay = scene.config.overlayView;
            if (overlay != null)
                overlay.setVisibility(View.GONE);
            if (mode == NotchPage.ALARM)
                scene.clockSource.alarmState.active = false;
            // Status 0 for the page's layout type deactivates the session and finishes without a
            // follow-up.
            if (page.host.entitlements.stateFor(page.pageKind.notchLayoutType).status == 0) {
                scene.session.setActive(false);
                completion.onError(null);
                break;
            }
            // Step 3 falls into the default branch, which deactivates the session and completes;
            // TimerCompletion is tagged 6.
            completion.subscribeActual(
                    new TimerCompletion(owner, completion, 6),
                    new StepConsumer4(owner, completion, 3));
            break;
        default:
            owner.host.session.setActive(false);
            completion.onError(null);
            break;
        }
    }
}
