/*
 * Two-stage task that checks a pair of colour strings for the page's appearance. Step 0 only
 * queues a copy of itself as step 1 through the owner's runIfActive. Step 1 either reports an
 * error it was given, or parses both colours. If both parse, it queues a dispatch task that pairs
 * a session action with a click task on the owner.
 */
package app.notch;

import android.graphics.Color;

/** Re-dispatches itself through the owner, then reports a failure or validates colours and continues. */
public final class AppearanceStep implements Runnable {
    public final int step;
    public final PageLifecycle owner;
    public final Exception error;
    public final String notchColor;
    public final String textColor;

    public AppearanceStep(PageLifecycle owner, Exception error, String notchColor, String textColor, int step) {
        this.step = step;
        this.owner = owner;
        this.error = error;
        this.notchColor = notchColor;
        this.textColor = textColor;
    }

    @Override
    public final void run() {
        switch (step) {
            case 0:
                PageLifecycle owner = this.owner;
                // Re-queuing as step 1 makes the real work run only if the owner is still active
                // at that point.
                owner.runIfActive(new AppearanceStep(owner, error, notchColor, textColor, 1));
                break;
            default:
                String colorStr = this.notchColor;
                String textColorStr = this.textColor;
                PageLifecycle pageLifecycle1 = this.owner;
                NotificationPageManager page = pageLifecycle1.page;
                Exception error = this.error;
                // A carried error skips parsing and ends the lifecycle with a failure tagged
                // appearance-prelude.
                if (error != null) {
                    page.reportFailure("appearance-prelude", error);
                    pageLifecycle1.completeWithError(null);
                } else {
                    try {
                        // The parsed values are thrown away; parsing only serves to reject strings
                        // Color.parseColor cannot read, since it throws for unknown formats.
                        Color.parseColor(colorStr);
                        Color.parseColor(textColorStr);
                    } catch (Exception ex) {
                        // An unparsable colour ends the task as a reported failure
                        page.reportFailure("appearance-color", ex);
                        pageLifecycle1.completeWithError(null);
                        return;
                    }
                    // Reached only when both colours parse; the action and click objects travel
                    // together in one dispatch task, which is itself queued behind the same
                    // activity check.
                    ActionRef previewAdapter =
                            new ActionRef(page.session, 17);
                    ClickDispatchTask previewUpdater = new ClickDispatchTask(pageLifecycle1, 1);
                    pageLifecycle1.runIfActive(
                            new DispatchTask7(pageLifecycle1, previewAdapter, previewUpdater, 6));
                }
                break;
        }
    }
}
