package app.notch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.concurrent.Future;

/**
 * The scene's membership offer icon (IslandType.MemberOffer): shown only to a device without an
 * active membership, it opens the plans page when tapped. It grants nothing: whether the user is a
 * member is read from the server-verified membership cache, never decided here.
 */
public final class DisplayController implements AutoCloseable {
    public final NativeScene scene;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final FailureSink errors;

    /** Bumped on every show/hide decision; results of older tasks are dropped. */
    public long generation;
    /** Token of the current visible/hidden decision (StateMatchSupplier compares it). */
    public long token;
    public Future<?> pendingTask;
    public Runnable firstTask;
    public Runnable secondTask;
    public boolean restartPending;
    public boolean ready;
    public boolean active;
    public boolean closed;
    public boolean visible;
    /** A membership check is running; the icon stays hidden meanwhile. */
    public boolean checking;

    /** Where failures of the icon's tasks go. */
    public interface FailureSink {
        void onFailure(Exception error);
    }

    public DisplayController(NativeScene scene) {
        this.scene = scene;
        this.errors = error -> scene.reportError(error);
        this.active = true;
        this.ready = true;
    }

    public final boolean isActive() {
        return this.active && !this.closed;
    }

    /** The icon may be used: active and on an attached island. */
    public final boolean isEnabled() {
        return isActive() && this.ready;
    }

    /** Only a device without a valid membership is offered one. */
    public final boolean isEligible() {
        Context context = this.scene.service;
        return !DeviceIdentity.isMembershipActive(context) && !MembershipPromptController.isLifetimeMember(context);
    }

    public final boolean isShowing() {
        return isActive() && this.visible;
    }

    public final void onCheckStarted() {
        this.checking = true;
        update();
    }

    public final void onCheckFinished() {
        this.checking = false;
        update();
    }

    /** Re-reads eligibility, e.g. after a settings or orientation change. */
    public final void refresh() {
        if (!isActive()) {
            return;
        }
        if (this.pendingTask != null) {
            // Refresh again once the running task is done.
            this.restartPending = true;
            return;
        }
        update();
    }

    /** Applies the current decision: visible while enabled, eligible and no check is running. */
    public final void update() {
        if (!isActive() || this.firstTask != null || this.secondTask != null) {
            return;
        }
        boolean show = isEnabled() && !this.checking && isEligible();
        if (show != this.visible) {
            this.visible = show;
            this.generation++;
            this.token = this.generation;
            // The offer pill (the MEMBER_OFFER small page) follows the decision: shown through
            // OfferCheckTask mode 0 while this decision stands, taken out once it is withdrawn.
            long decision = this.token;
            if (show) {
                RecordingTask task = new RecordingTask(scene, scene.mainHandler,
                        () -> isShowing() && this.token == decision, scene.failureLog);
                task.runSafely(new OfferCheckTask(scene, task, 0));
            } else if (scene.state.smallSlot(NotchLayoutType.MEMBER_OFFER).visibility == View.VISIBLE) {
                scene.startRecording(NotchLayoutType.MEMBER_OFFER, () -> this.token == decision, null, scene.failureLog);
            }
        }
    }

    /** Drops every pending step and decides again from scratch. */
    public final void reset() {
        Future<?> task = this.pendingTask;
        this.pendingTask = null;
        if (task != null) {
            task.cancel(false);
        }
        if (this.firstTask != null) {
            this.handler.removeCallbacks(this.firstTask);
            this.firstTask = null;
        }
        if (this.secondTask != null) {
            this.handler.removeCallbacks(this.secondTask);
            this.secondTask = null;
        }
        this.restartPending = false;
        this.generation++;
        update();
    }

    /** Opens the membership plans page. */
    public final void open() {
        Context context = this.scene.service;
        Activity activity = ActivityStack.resolveActivity(ActivityStack.currentActivityRef);
        if (Membership.isActivityAlive(activity)) {
            ActivityStack.routeMembershipAction(activity, "show_plans");
            return;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public final void close() {
        reset();
        this.active = false;
        this.closed = true;
        this.visible = false;
    }
}
