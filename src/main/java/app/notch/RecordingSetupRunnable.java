package app.notch;

import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.constraintlayout.motion.widget.MotionLayout;

import java.util.Objects;
import java.util.concurrent.CancellationException;

/**
 * The first step of a recording page request, run inside RecordingTask.runSafely (the recording
 * counterpart of the clock page's AnimationStepTask/DelayedRunnable2). Kind 0: a recording gesture
 * hands the ready check to ScreenRecordConsumer 1, which opens the page. Kind 1 (scheduleWhen):
 * hides the expanded page, then the page settles and shows (AnimStepRunnable 3). Kind 2 (waitUntil):
 * builds the page views once and styles them (ActionFactory 0, then ScreenRecordConsumer 0); the
 * task ends with no value.
 * Kind 3 (scheduleNext): opens the page (AnimStepRunnable 1).
 */
public final class RecordingSetupRunnable implements Runnable {
    public final RecordingPage page;
    public final RecordingTask task;
    public final int kind;

    public RecordingSetupRunnable(RecordingPage page, RecordingTask task, int kind) {
        this.page = page;
        this.task = task;
        this.kind = kind;
    }

    @Override
    public final void run() {
        RecordingPage page = this.page;
        switch (kind) {
            case 0:
                new ScreenRecordConsumer(page, task, 1).accept(task.readyCheck == null || task.readyCheck.getAsBoolean() ? Boolean.TRUE : Boolean.FALSE);
                return;
            case 1:
                page.host.state.setExpandedVisibility(page.stateHolder.stateType, 8);
                page.currentTask = page.transitionHandle.newPageFor(false, this::relay);
                page.currentTask.runSafely(new AnimStepRunnable(page, 3));
                return;
            case 2:
                build();
                return;
            default:
                page.startId = SystemClock.elapsedRealtime();
                page.currentTask = page.transitionHandle.newPageFor(true, this::relay);
                page.currentTask.runSafely(new AnimStepRunnable(page, 1));
        }
    }

    /** The presentation's outcome ends the task: done, or its error. */
    public final void relay(Object value, Exception error) {
        if (error == null) {
            if (task.canRun()) {
                task.complete(Boolean.TRUE);
            }
        } else if (task.canRun()) {
            task.fail(error);
        } else if (!(error instanceof CancellationException)) {
            page.host.reportError(error);
        }
    }

    /** Inflates the page once; a page already built ends the task at once. */
    public final void build() {
        RecordingPage page = this.page;
        if (page.rootLayout != null) {
            task.fail(null);
            return;
        }
        NativeScene host = page.host;
        RecordingPanel panel = page.stateHolder;
        View inflated = LayoutInflater.from(host.views.bigLayout.getContext())
                .inflate(panel.layoutId, host.views.expandedContainer, false);
        if (!(inflated instanceof RelativeLayout) || inflated.getId() != panel.containerId) {
            throw new IllegalStateException("Actual source Recording layout root required");
        }
        RelativeLayout root = (RelativeLayout) inflated;
        page.rootLayout = root;
        page.motionLayout = (MotionLayout) Objects.requireNonNull(root.findViewById(panel.motionLayoutId));
        page.secondaryView = Objects.requireNonNull(root.findViewById(panel.visibilityId));
        page.touchOverlay = Objects.requireNonNull(root.findViewById(panel.backgroundId));
        host.views.addExpandedPage(root);
        host.state.bindExpandedView(panel.stateType, root);
        // Host state and view both start GONE; a later step reveals them.
        host.state.setExpandedVisibility(panel.stateType, 8);
        root.setVisibility(View.GONE);
        page.transitionHandle = new CornerRadiusController(host.config, host, page.touchRouter, page.handler,
                panel.iconType, page);
        page.transitionHandle.bindExpandedViews(root, page.secondaryView, page.motionLayout, new DimenSupplier(1));
        page.resourceHandle = new SingleNotifPresenter(new PresentationEngine(host, root), root, page.secondaryView,
                page.touchOverlay);
        task.subscribe(new ActionFactory(page, task, 0), new ScreenRecordConsumer(page, task, 0));
    }
}
